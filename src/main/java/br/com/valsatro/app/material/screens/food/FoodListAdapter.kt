/*
 * Holds the foods in one growing list. loadMoreFood adds a page at the end and signals only the
 * inserted range, and clearList empties the list before a new search. Each row is bound from its
 * position by FoodViewHolder.mount. The click callback is read when the row is tapped, so it can
 * be set before or after the rows are bound.
 */
package br.com.valsatro.app.material.screens.food

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.data.model.ItemResultEntity
import kotlinx.android.synthetic.main.row_new_food.view.*

/**
 * The pages of the food search, appended as they arrive; a click hands the row's item on.
 */
class FoodListAdapter(val activity: Activity) : RecyclerView.Adapter<FoodListAdapter.FoodViewHolder>() {

    private val foods: MutableList<ItemResultEntity> = mutableListOf()
    private var onItemClick: ((ItemResultEntity) -> Unit)? = null

    override fun getItemCount(): Int = foods.size

    fun setOnItemClick(onItemClick: (ItemResultEntity) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun clearList() {
        foods.clear()
        notifyDataSetChanged()
    }

    fun loadMoreFood(items: List<ItemResultEntity>) {
        // start is the old size, so the new items take positions start to start + items.size - 1.
        // For example, 20 shown plus a page of 10 reports 10 insertions from position 20. An empty
        // page reports a range of zero.
        val start = foods.size
        foods.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodViewHolder =
        FoodViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_new_food, parent, false))

    override fun onBindViewHolder(holder: FoodViewHolder, position: Int) {
        holder.mount(foods[position])
    }

    inner class FoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun mount(item: ItemResultEntity) {
            itemView.foodDescription.text = item.food.description
            // The server sends -1 when it has no energy value for the food.
            itemView.foodEnergy.visibility = if (item.food.energy < 0) View.GONE else View.VISIBLE
            itemView.foodEnergy.text = activity.getString(R.string.new_food_energy_per_100g, Math.round(item.food.energy))
            itemView.setOnClickListener { onItemClick?.invoke(item) }
        }
    }
}
