/*
 * Binds a program day's CollectionItem list, each with image, title, subtitle or description, and
 * done and locked marks. It passes the whole tapped item to the handler set with setOnItemClick,
 * which decides what to open. updateList replaces the list, treating null as empty, and redraws
 * every row. The class can be injected, built from a Context.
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
import br.com.quarenex.app_components.models.CollectionItem
import javax.inject.Inject

/**
 * The items of a program day: image, title, subtitle, done and locked marks. A tap hands on the
 * whole item (its type "more" opens the More sheet, any other its route).
 */
class ProgramAdapter @Inject constructor(private val context: Context) :
    RecyclerView.Adapter<ProgramAdapter.Holder>() {

    private var items: List<CollectionItem> = emptyList()
    private var onItemClick: (CollectionItem) -> Unit = {}

    fun setOnItemClick(onItemClick: (CollectionItem) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun updateList(items: List<CollectionItem>?) {
        // A null list shows no rows.
        this.items = items.orEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_program, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.image.load(item.imageUrl)
        holder.title.text = item.title
        // Falls back to description only when subtitle is null. An empty subtitle stays and is
        // hidden below.
        holder.subtitle.text = item.subtitle ?: item.description
        // Checks the text set above, so the fallback is covered too.
        holder.subtitle.visible(!holder.subtitle.text.isNullOrEmpty())
        // Only an explicit true shows a mark; null and false both leave it off.
        holder.checked.visible(item.checked == true)
        holder.locked.visible(item.locked == true)
        // The listener is replaced on every bind, so a recycled row reports its current item. The
        // whole item goes out, so the handler can decide by any of its fields.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageProgramItem)
        val title: TextView = view.findViewById(R.id.titleProgramItem)
        val subtitle: TextView = view.findViewById(R.id.subtitleProgramItem)
        val checked: View = view.findViewById(R.id.checkedProgramItem)
        val locked: View = view.findViewById(R.id.lockedProgramItem)
    }
}
