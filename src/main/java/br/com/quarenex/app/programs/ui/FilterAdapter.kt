/*
 * Shows filter tags as chips and remembers which are selected, by title. A tap toggles the tag,
 * redraws its chip and then passes the tag to the handler set with setOnItemClick.
 */
package br.com.quarenex.app.programs.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app.programs.R
import br.com.quarenex.app_components.models.DiscoverTag

/**
 * The tag chips of the search; a tap selects or clears a tag and hands it on.
 */
class FilterAdapter(private val context: Context) : RecyclerView.Adapter<FilterAdapter.Holder>() {

    private var filters: List<DiscoverTag> = emptyList()
    /**
     * Selection is kept by title, so tags with the same title select together. It is never
     * cleared, so it survives updateList.
     */
    private val selected = mutableSetOf<String>()
    private var onItemClick: (DiscoverTag) -> Unit = {}

    fun setOnItemClick(onItemClick: (DiscoverTag) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun updateList(filters: List<DiscoverTag>) {
        this.filters = filters
        notifyDataSetChanged()
    }

    override fun getItemCount() = filters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_program_filter, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tag = filters[position]
        holder.chip.text = tag.title
        holder.chip.isSelected = tag.title in selected
        holder.chip.setOnClickListener {
            // remove returns false when the title was not selected, so this one line toggles: a
            // selected title is cleared, an unselected one is added.
            if (!selected.remove(tag.title)) selected.add(tag.title)
            // The redraw binds the chip again, so isSelected reflects the set as it now stands,
            // before the handler sees the tag.
            notifyItemChanged(holder.adapterPosition)
            onItemClick(tag)
        }
    }

    class Holder(val chip: TextView) : RecyclerView.ViewHolder(chip)
}
