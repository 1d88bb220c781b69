/*
 * A RecyclerView adapter that shows a list of Statistic rows. Each row inflates item_statistic,
 * and mount copies the image, title, amount and type into it. The adapter keeps its own item list.
 * updateItems replaces that whole list and triggers a full redraw.
 */
package br.com.quarenex.community

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.community_data.model.Statistic

import javax.inject.Inject

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_statistic.*

class ProfileAdapter @Inject constructor(
    private val context: Context
) : RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder>() {

    // A private copy of the entries, so later changes to the caller's list do not change what is
    // shown.
    private val items = mutableListOf<Statistic>()

    // Inner class so it can reach the adapter. LayoutContainer lets the synthetic view lookups in
    // mount resolve against this row's itemView.
    inner class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView

        fun mount(item: Statistic) {
            iconStatistic.load(item.image)
            titleStatistic.text = item.title
            textDescriptionAmount.text = item.descriptionAmount
            textDescriptionType.text = item.descriptionType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        // attachToRoot is false because RecyclerView attaches each row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_statistic, parent, false)
        return ProfileViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        holder.mount(items[position])
    }

    // Clears the list before adding, so an empty list removes every row. notifyDataSetChanged
    // rebinds all visible rows, with no per-item animations.
    fun updateItems(statistics: List<Statistic>) {
        items.clear()
        items.addAll(statistics)
        notifyDataSetChanged()
    }
}
