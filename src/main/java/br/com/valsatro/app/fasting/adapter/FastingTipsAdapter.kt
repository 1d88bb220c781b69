/*
 * Lists fasting tips, each showing its description rendered from HTML and, when an image URL is
 * present, that image loaded with Glide and a crossfade. setListView appends items and stores the
 * context that every holder needs for Glide.
 */
package br.com.valsatro.app.fasting.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.fasting.model.TipsList

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.protocol_tips_list.*

class FastingTipsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val protocoList: MutableList<TipsList> = ArrayList()
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DietItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.protocol_tips_list, parent, false)
        , context)
    }

    override fun getItemCount(): Int = protocoList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DietItemViewHolder).bind(protocoList[position])
    }

    fun setListView(protocoList: ArrayList<TipsList>, context: Context) {
        this.protocoList.addAll(protocoList)
        this.context = context
        notifyDataSetChanged()
    }

    class DietItemViewHolder(
        override val containerView: View, context: Context?
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Throws if no context was set, but getItemCount stays 0 until setListView runs, so no
         * holder is created before then.
         */
        private val adapterContext: Context = context!!

        fun bind(items: TipsList) {
            txtTipsTitle.text = Html.fromHtml(items.description)

            // Whitespace-only URLs count as missing; visibility is set on both branches because
            // recycled holders keep the previous row's state.
            if (items.imageUrl.trim().isEmpty())
                imgTipsIcon.visibility = View.GONE
            else {
                imgTipsIcon.visibility = View.VISIBLE
                Glide.with(adapterContext)
                    .load(items.imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgTipsIcon)
            }
        }
    }

}
