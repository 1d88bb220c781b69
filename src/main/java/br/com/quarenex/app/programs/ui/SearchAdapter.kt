/*
 * Lists program search results with title and description. A tap passes the item's route to the
 * handler set with setOnItemClick.
 */
package br.com.quarenex.app.programs.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app.programs.R
import br.com.quarenex.app.programs_data.models.ProgramCategoryItem
import br.com.quarenex.app_components.extensions.visible

/**
 * The programs found: title and description; a tap hands on the program's route.
 */
class SearchAdapter(private val context: Context) : RecyclerView.Adapter<SearchAdapter.Holder>() {

    private var items: List<ProgramCategoryItem> = emptyList()
    private var onItemClick: (String) -> Unit = {}

    fun setOnItemClick(onItemClick: (String) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun updateList(items: List<ProgramCategoryItem>) {
        this.items = items
        // Replaces the list by reference and redraws every row, with no diffing between old and
        // new items.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_program_search, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.description.text = item.description
        // The description view's visibility follows whether its text is non-empty, so rows without
        // a description keep only the title.
        holder.description.visible(!item.description.isNullOrEmpty())
        // The listener is replaced on every bind, so a recycled row reports its current item.
        // Items with a null route do nothing on tap; the handler only ever receives a non-null
        // route.
        holder.itemView.setOnClickListener { item.route?.let(onItemClick) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.titleProgramSearch)
        val description: TextView = view.findViewById(R.id.descriptionProgramSearch)
    }
}
