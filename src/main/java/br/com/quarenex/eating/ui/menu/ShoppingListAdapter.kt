/*
 * Shows shopping categories as rows, each with a title and a nested list of its food items. Each
 * holder creates its own FoodItemShoppingAdapter and wires it to the inner RecyclerView once, in
 * init. mount then only sets the category title and passes the category's items to that inner
 * adapter, which also restores each item's saved checkbox state.
 */
package br.com.quarenex.eating.ui.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.eating.R
import br.com.quarenex.eating_data.model.ShoppingListCategory
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_shopping_list.view.*

class ShoppingListAdapter(private val context: Context) : RecyclerView.Adapter<ShoppingListAdapter.ShoppingListItemViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val categories = mutableListOf<ShoppingListCategory>()

    override fun getItemCount() = categories.size

    // Replaces every category and redraws all rows, with no per-item change notifications.
    fun updateList(categories: List<ShoppingListCategory>) {
        this.categories.clear()
        this.categories.addAll(categories)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ShoppingListItemViewHolder, position: Int) {
        holder.mount(categories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShoppingListItemViewHolder {
        val view = inflater.inflate(R.layout.item_shopping_list, parent, false)
        return ShoppingListItemViewHolder(view)
    }

    inner class ShoppingListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView = itemView

        /**
         * Each holder has one inner adapter, reused whenever the holder is recycled for another
         * category.
         */
        private val adapter = FoodItemShoppingAdapter(context)

        init {
            // The layout manager and adapter are set only once, when the holder is created, so
            // binding does not rebuild them.
            containerView.recyclerItemShopping.layoutManager = LinearLayoutManager(context)
            containerView.recyclerItemShopping.adapter = adapter
        }

        fun mount(category: ShoppingListCategory) {
            containerView.textCategoryItemShopping.text = category.title
            containerView.textCategoryItemShopping.visible(category.title != null)
            // Only a non-null item list reaches the inner adapter, which replaces all of its rows
            // with it.
            category.items?.let { adapter.updateItems(it) }
        }
    }
}
