/*
 * Binds a list of DiscoverDetailItem rows, each with image, title, optional description, and done
 * and locked marks. It passes the tapped item's route to the handler set with setOnItemClick, even
 * when that route is null. updateItems replaces the list, treating null as empty, and redraws
 * every row.
 */
package br.com.quarenex.app_components.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.R
import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.app_components.models.DiscoverDetailItem

/**
 * The items of one collection (a meditation series, a training): image, title, description,
 * done and locked marks. A tap hands on the item's route.
 */
class CollectionDetailAdapter(private val context: Context) :
    RecyclerView.Adapter<CollectionDetailAdapter.Holder>() {

    private var items: List<DiscoverDetailItem> = emptyList()
    private var onItemClick: (String?) -> Unit = {}

    fun setOnItemClick(onItemClick: (String?) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun updateItems(items: List<DiscoverDetailItem>?) {
        // A null list shows no rows, so getItemCount and binding never meet null.
        this.items = items.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_collection_detail, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // imageUrl goes to load as it is, null included.
        holder.image.load(item.imageUrl)
        holder.title.text = item.title
        holder.description.text = item.description
        // Visibility follows whether the description text is non-empty.
        holder.description.visible(!item.description.isNullOrEmpty())
        // Only an explicit true shows a mark; null counts as false. For example, checked = null
        // with locked = true shows only the lock.
        holder.checked.visible(item.checked == true)
        holder.locked.visible(item.locked == true)
        // The listener is replaced on every bind, so a recycled row calls back with its current
        // item. The handler must accept a null route.
        holder.itemView.setOnClickListener { onItemClick(item.route) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageCollectionDetail)
        val title: TextView = view.findViewById(R.id.titleCollectionDetail)
        val description: TextView = view.findViewById(R.id.descriptionCollectionDetail)
        val checked: View = view.findViewById(R.id.checkedCollectionDetail)
        val locked: View = view.findViewById(R.id.lockedCollectionDetail)
    }
}
