/*
 * Shows a category's shopping items as RecyclerView rows, each with a title, quantity, options, a
 * divider and a checkbox whose state is kept on disk. The checkbox state is one JSON map from item
 * id to the time it was checked, stored as a single string in a private SharedPreferences file.
 * Binding a row reads that map, and toggling the checkbox rewrites the whole map. updateItems
 * replaces every row at once, and each holder then reads the stored state again in mount.
 */
package br.com.quarenex.eating.ui.menu

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.eating.R
import br.com.quarenex.eating_data.model.ShoppingListItem
import com.google.gson.Gson
import java.util.Calendar
import java.util.HashMap
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_food_shopping.view.*

class FoodItemShoppingAdapter(private val context: Context) : RecyclerView.Adapter<FoodItemShoppingAdapter.FoodItemViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    // The adapter keeps its own list, which updateItems refills, so later changes to the caller's
    // list do not show until updateItems is called again.
    private val foodItems = mutableListOf<ShoppingListItem>()

    override fun getItemCount() = foodItems.size

    fun updateItems(foodItems: List<ShoppingListItem>) {
        this.foodItems.clear()
        this.foodItems.addAll(foodItems)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FoodItemViewHolder, position: Int) {
        // The second argument is true only for the final row: with 3 items, only position 2 gets
        // true, which hides its divider.
        holder.mount(foodItems[position], foodItems.size - 1 == position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodItemViewHolder {
        val view = inflater.inflate(R.layout.item_food_shopping, parent, false)
        return FoodItemViewHolder(view)
    }

    inner class FoodItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView = itemView

        /**
         * Every holder in every instance of this adapter opens the same file and reads the same
         * key, so they all share one stored map.
         */
        private val preferences: SharedPreferences = context.getSharedPreferences("shopping", Context.MODE_PRIVATE)
        private val key = "shopping"

        // Checked items are stored with the time they were checked; a check only counts within the current week.
        private fun getFromCache(item: Int?): Boolean {
            // Any exception while reading or parsing the stored JSON is caught, and the row then
            // shows as unchecked.
            return try {
                val cache = Gson().fromJson(preferences.getString(key, ""), ShoppingListCache::class.java)
                // An id with no entry, or an entry stamped in an earlier week, gives false.
                cache.items[item]?.isInThisWeek() ?: false
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Compares week-of-year and year using the default Calendar, so week boundaries follow the
         * device's locale and time zone; for example, week 10 against week 11 of the same year
         * gives false.
         */
        private fun Long.isInThisWeek(): Boolean {
            val calendarNow = Calendar.getInstance()
            val calendarDate = Calendar.getInstance().apply { timeInMillis = this@isInThisWeek }
            val weekOfYearNow = calendarNow[Calendar.WEEK_OF_YEAR]
            val yearNow = calendarNow[Calendar.YEAR]
            val weekOfYearDate = calendarDate[Calendar.WEEK_OF_YEAR]
            val yearDate = calendarDate[Calendar.YEAR]
            return yearDate == yearNow && weekOfYearNow == weekOfYearDate
        }

        /**
         * When checked, stores the item id with the given time; when unchecked, removes the id. In
         * both cases the whole map is then written back as JSON, and a null id writes nothing.
         */
        private fun updateCache(item: Int?, checked: Boolean, timeMillis: Long) {
            if (item != null && timeMillis.isInThisWeek()) {
                var json = ""
                try {
                    val cache = preferences.getString(key, "")
                    // When nothing is stored yet, the update starts from an empty map.
                    val shoppingListCache: ShoppingListCache = if (cache.isNullOrEmpty()) {
                        ShoppingListCache(HashMap())
                    } else {
                        Gson().fromJson(cache, ShoppingListCache::class.java)
                    }
                    if (checked) shoppingListCache.items[item] = timeMillis
                    else shoppingListCache.items.remove(item)
                    json = Gson().toJson(shoppingListCache)
                } catch (e: Exception) {
                }
                // apply() saves the change in the background, so the call returns without waiting
                // for the write to finish.
                preferences.edit().putString(key, json).apply()
            }
        }

        fun mount(foodItem: ShoppingListItem, isLastItem: Boolean) {
            containerView.textNameFoodItemShopping.text = foodItem.title
            containerView.textQuantityFoodItemShopping.text = foodItem.quantity
            containerView.textOptionsFoodItemShopping.text = foodItem.options
            // The old listener is removed before isChecked is restored, because a recycled holder
            // still carries the previous item's listener and would otherwise write that item's
            // entry.
            containerView.checkboxFoodItemShopping.setOnCheckedChangeListener(null)
            containerView.checkboxFoodItemShopping.isChecked = getFromCache(foodItem.id)

            containerView.textNameFoodItemShopping.visible(foodItem.title != null)
            containerView.textQuantityFoodItemShopping.visible(foodItem.quantity != null)
            containerView.textOptionsFoodItemShopping.visible(foodItem.options != null)
            containerView.divisorFoodItemShopping.visible(!isLastItem)

            // The listener is attached only after the stored state is restored, so only later
            // changes are saved, each stamped with the current time.
            containerView.checkboxFoodItemShopping.setOnCheckedChangeListener { _, isChecked ->
                updateCache(foodItem.id, isChecked, System.currentTimeMillis())
            }
        }
    }
}
