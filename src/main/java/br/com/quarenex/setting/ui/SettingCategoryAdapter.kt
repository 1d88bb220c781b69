/*
 * Flattens setting categories into one row list in which titles are Strings and items are
 * CustomBaseSettingItems. The class of each row picks both its view type and its binding. Callers
 * set the two callbacks, feed categories through updateItems, and after a switch change replace
 * that one row through updateSwitchItem, matched by key. Switch rows detach their listener before
 * setting the checked state, so a rebind never reports a change the user did not make.
 */
package br.com.quarenex.setting.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.setting.R
import br.com.quarenex.setting_data.model.CustomBaseSettingItem
import br.com.quarenex.setting_data.model.SettingCategory
import javax.inject.Inject

/**
 * The settings list: each category's title over its items. An item with a deep link opens it when
 * tapped; one without is a switch whose new value is sent.
 */
class SettingCategoryAdapter @Inject constructor() : RecyclerView.Adapter<SettingCategoryAdapter.RowViewHolder>() {

    /**
     * Holds only two types: a String is a category header and a CustomBaseSettingItem is a setting
     * row; onBindViewHolder casts every non-item row to String.
     */
    private val rows = mutableListOf<Any>()
    private var onItemClick: (String) -> Unit = {}
    private var sendNotification: (String, Boolean) -> Unit = { _, _ -> }

    fun setOnItemClick(listener: (deepLink: String) -> Unit) {
        onItemClick = listener
    }

    fun setSendNotification(listener: (key: String, value: Boolean) -> Unit) {
        sendNotification = listener
    }

    /**
     * A null title adds no header and null items add no rows. For example, categories (A, [x, y])
     * and (null, [z]) give the rows A, x, y, z.
     */
    fun updateItems(categories: List<SettingCategory>) {
        rows.clear()
        categories.forEach { category ->
            category.title?.let { rows.add(it) }
            category.items?.let { rows.addAll(it) }
        }
        notifyDataSetChanged()
    }

    /** Redraws the row of the item with [item]'s key, which now shows [item]. */
    fun updateSwitchItem(item: CustomBaseSettingItem) {
        // Matches the first row with the same key. If no row has that key, the adapter is left
        // unchanged.
        val position = rows.indexOfFirst { it is CustomBaseSettingItem && it.key == item.key }
        if (position < 0) return
        rows[position] = item
        notifyItemChanged(position)
    }

    override fun getItemCount() = rows.size

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate viewType directly.
     */
    override fun getItemViewType(position: Int) =
        if (rows[position] is CustomBaseSettingItem) R.layout.item_setting else R.layout.item_setting_category

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        when (val row = rows[position]) {
            is CustomBaseSettingItem -> holder.mount(row)
            else -> holder.itemView.findViewById<TextView>(R.id.textCategorySetting).text = row as String
        }
    }

    inner class RowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun mount(item: CustomBaseSettingItem) {
            itemView.findViewById<TextView>(R.id.textTitleSetting).text = item.title
            val switch = itemView.findViewById<SwitchCompat>(R.id.switchSetting)
            val deepLink = item.deepLink
            switch.visible(deepLink == null)
            // Cleared before isChecked is set. A recycled holder still carries the previous row's
            // listener, which would otherwise send that row's key with this row's value.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = item.enable
            // Disabled while item.inProgress, so the switch cannot be toggled again until the row
            // is redrawn with inProgress false.
            switch.isEnabled = !item.inProgress
            // Reports the item's key and the new checked value; the adapter itself leaves
            // item.enable unchanged.
            switch.setOnCheckedChangeListener { _, checked -> sendNotification(item.key, checked) }
            // Tapping a row without a deep link does nothing, because that row's input goes
            // through its visible switch.
            itemView.setOnClickListener { deepLink?.let(onItemClick) }
        }
    }
}
