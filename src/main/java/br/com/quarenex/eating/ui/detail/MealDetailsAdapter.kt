/*
 * Shows a meal's food items in a RecyclerView, inflating item_food_meal rows with the injected
 * context. updateList replaces all rows and redraws them. Each row's remove button drops its item
 * from the adapter's own list, animates that single removal and then passes the item's id to the
 * callback set by setOnItemRemoved.
 */
package br.com.quarenex.eating.ui.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.eating.R
import br.com.quarenex.eating_data.model.FoodItem
import javax.inject.Inject

/**
 * The meal's food items; the delete button takes a row off the list and reports its id.
 */
class MealDetailsAdapter @Inject constructor(private val context: Context) :
    RecyclerView.Adapter<MealDetailsAdapter.FoodItemViewHolder>() {

    /**
     * A private copy of the rows, so later changes to the caller's list do not reach the adapter.
     */
    private val items: MutableList<FoodItem> = mutableListOf()
    private var onItemRemoved: ((Int) -> Unit)? = null

    fun setOnItemRemoved(onItemRemoved: (Int) -> Unit) {
        this.onItemRemoved = onItemRemoved
    }

    /** A null list is ignored and keeps the current rows. */
    fun updateList(foodItems: List<FoodItem>?) {
        foodItems?.let {
            items.clear()
            items.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodItemViewHolder =
        FoodItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_food_meal, parent, false))

    override fun onBindViewHolder(holder: FoodItemViewHolder, position: Int) {
        holder.mount(items[position])
    }

    inner class FoodItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun mount(item: FoodItem) {
            itemView.findViewById<AppCompatTextView>(R.id.textTitleFoodMeal).text = item.title
            itemView.findViewById<AppCompatTextView>(R.id.textDescriptionFoodMeal).text = item.description
            itemView.findViewById<ImageView>(R.id.buttonRemoveFoodMeal).setOnClickListener {
                // The position is looked up at click time, because earlier removals shift rows.
                // FoodItem does not override equals, so indexOf matches this exact instance.
                val position = items.indexOf(item)
                // A tap for an item no longer in the list, such as a repeated tap, finds -1 and is
                // ignored.
                if (position >= 0) {
                    items.removeAt(position)
                    notifyItemRemoved(position)
                    onItemRemoved?.invoke(item.id)
                }
            }
        }
    }
}
