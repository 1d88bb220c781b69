/*
 * Shows the alert tags of a food in a RecyclerView, one row per tag, each with an image that
 * Picasso loads and a description text. The list starts empty, so no rows show until
 * setFoodAlertTagList supplies data and redraws every row. onCreateViewHolder builds only
 * FoodTagStaggeredViewHolder, which is what onBindViewHolder casts to.
 */
package br.com.valsatro.app.activity.diary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.api.RxApi.model.TagAlertFood

import com.squareup.picasso.Picasso

class FoodAlertTagsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var fooTagList = emptyList<TagAlertFood>()

    override fun getItemCount() = fooTagList.size

    /**
     * The cast cannot fail because onCreateViewHolder never creates any other holder type.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as FoodTagStaggeredViewHolder).bindView(fooTagList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_food_alert_tag_details, parent, false)
        return FoodTagStaggeredViewHolder(inflatedView)
    }

    fun setFoodAlertTagList(fooTagList: List<TagAlertFood>) {
        this.fooTagList = fooTagList
        // No diff is computed, so every visible row is rebound even when only a few tags changed.
        notifyDataSetChanged()
    }

    class FoodTagStaggeredViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(tagFood: TagAlertFood) {
            // Picasso fetches the image asynchronously, so the ImageView may fill in after the
            // description is already shown.
            Picasso.get()
                .load(tagFood.imageUrl)
                .into(itemView.findViewById<ImageView>(R.id.imageFoodAlertTagDetails))

            itemView.findViewById<TextView>(R.id.txtAlertTag).text = tagFood.description
        }
    }
}
