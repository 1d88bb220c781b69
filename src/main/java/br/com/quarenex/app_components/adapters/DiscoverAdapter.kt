/*
 * Two-level list for discover content. Each DiscoverItem becomes a row with a title, a subtitle
 * and a horizontal RecyclerView, whose CardAdapter binds that section's CollectionItem cards. A
 * tap on a card goes to the single handler stored in the outer adapter. The handler is read at tap
 * time, so one set later still reaches cards already on screen.
 */
package br.com.quarenex.app_components.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.R
import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.app_components.extensions.safeParseToColorInt
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.app_components.models.CollectionItem
import br.com.quarenex.app_components.models.DiscoverItem

/**
 * The discover screens: one row per section (title, subtitle) holding a horizontal list of
 * collection cards. A tap on a card hands on the card and its route.
 */
class DiscoverAdapter(private val context: Context) : RecyclerView.Adapter<DiscoverAdapter.SectionHolder>() {

    private var items: List<DiscoverItem> = emptyList()
    private var onItemClick: (CollectionItem, String?) -> Unit = { _, _ -> }

    fun setOnItemClick(onItemClick: (CollectionItem, String?) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun updateItems(items: List<DiscoverItem>?) {
        // A null list shows no sections.
        this.items = items.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SectionHolder(LayoutInflater.from(context).inflate(R.layout.item_discover, parent, false))

    override fun onBindViewHolder(holder: SectionHolder, position: Int) {
        val section = items[position]
        holder.title.text = section.title
        holder.title.visible(!section.title.isNullOrEmpty())
        // The section's colour text is parsed, with base_text given as the fallback colour.
        holder.title.setTextColor(context.safeParseToColorInt(section.titleColor, R.color.base_text))
        // The description is used only when subtitle is null. An empty subtitle is kept and ends
        // up hidden by the next line.
        holder.subtitle.text = section.subtitle ?: section.description
        // Visibility checks the text actually set, so it also covers the description fallback.
        holder.subtitle.visible(!holder.subtitle.text.isNullOrEmpty())
        // Every bind sets a new layout manager and card adapter. That way a recycled row shows
        // this section's cards and never the previous section's. A null item list gives an empty
        // strip.
        holder.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.list.adapter = CardAdapter(section.items.orEmpty())
    }

    class SectionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.titleDiscover)
        val subtitle: TextView = view.findViewById(R.id.subtitleDiscover)
        val list: RecyclerView = view.findViewById(R.id.recyclerDiscover)
    }

    /**
     * Inner, so it reads context and the current onItemClick from the outer adapter.
     */
    private inner class CardAdapter(private val cards: List<CollectionItem>) : RecyclerView.Adapter<CardHolder>() {
        override fun getItemCount() = cards.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CardHolder(LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false))

        override fun onBindViewHolder(holder: CardHolder, position: Int) {
            val card = cards[position]
            holder.image.load(card.imageUrl)
            holder.title.text = card.title
            holder.subtitle.text = card.subtitle
            holder.subtitle.visible(!card.subtitle.isNullOrEmpty())
            // Only an explicit true shows the lock.
            holder.locked.visible(card.locked == true)
            // The card and its route go to the handler together, and the route may be null.
            holder.itemView.setOnClickListener { onItemClick(card, card.route) }
        }
    }

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageCollection)
        val title: TextView = view.findViewById(R.id.titleCollection)
        val subtitle: TextView = view.findViewById(R.id.subtitleCollection)
        val locked: View = view.findViewById(R.id.lockedCollection)
    }
}
