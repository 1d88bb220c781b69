/*
 * Lists food tags in a RecyclerView, each row showing the tag name and an image that Picasso
 * loads. setFoodTagList swaps in a whole new list and redraws all rows. A tap on a row routes,
 * through RouTN and the activity held by ValsaTroApplication, to a webview path built from the
 * tag's detailUrl, and passes the tag name as the screen title.
 */
package br.com.valsatro.app.activity.diary.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.api.RxApi.model.TagFood
import br.com.valsatro.app.material.router.RouTN

import com.squareup.picasso.Picasso

class FoodTagsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var fooTagList = emptyList<TagFood>()

    override fun getItemCount() = fooTagList.size

    /**
     * The cast holds because onCreateViewHolder only ever returns FoodTagStaggeredViewHolder.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as FoodTagStaggeredViewHolder).bindView(fooTagList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_food_tag_details, parent, false)
        return FoodTagStaggeredViewHolder(inflatedView)
    }

    fun setFoodTagList(fooTagList: List<TagFood>) {
        this.fooTagList = fooTagList
        notifyDataSetChanged()
    }

    class FoodTagStaggeredViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(tagFood: TagFood) {
            val btnName = itemView.findViewById<TextView>(R.id.textFoodTagsDetails)
            btnName.text = tagFood.name

            Picasso.get().load(tagFood.imageUrl)
                    .into(itemView.findViewById<ImageView>(R.id.imageFoodTagDetails))

            itemView.setOnClickListener {
                // The tag name travels under the key titleScreen to the screen that gets opened.
                val bundle = Bundle().apply {
                    putString("titleScreen", tagFood.name)
                }

                // The path is plain string concatenation, so a detailUrl of "recipes/12" routes to
                // "webview/recipes/12".
                RouTN.route(ValsaTroApplication.activity, "webview/" + tagFood.detailUrl, bundle)
            }
        }

    }
}
