/*
 * Shows each term as HTML text with a link and a checkbox, and tracks which positions are ticked.
 * Each tick or untick updates a set of positions and a running count, then calls onCheckItem so
 * the host can ask isAllChecked. onCheckItem must be assigned before the first click.
 */
package br.com.peldatec.politicalagreement

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.peldatec.politicalagreement.model.Term

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_term.view.*

class PoliticalAgreementAdapter(
    private val context: Context
) : RecyclerView.Adapter<PoliticalAgreementAdapter.PoliticalViewHolder>() {

    private var items: MutableList<Term> = mutableListOf()
    private var color: String? = null

    // Changed only by the click listener, one step per click, alongside checkedPositions.
    var checkedCount = 0
    private val checkedPositions = mutableSetOf<Int>()
    lateinit var onCheckItem: (() -> Unit)

    override fun getItemCount(): Int {
        return items.size
    }

    // With three terms all ticked the count is 3 and itemCount is 3, so this is true; with an
    // empty list, 0 equals 0 and it is also true.
    fun isAllChecked(): Boolean {
        return checkedCount == itemCount
    }

    // The ticked positions and the count are left as they were.
    fun updateItems(items: List<Term>, color: String?) {
        this.items.clear()
        this.items.addAll(items)
        this.color = color

        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PoliticalViewHolder, position: Int) {
        holder.mount(items[position])
        // A recycled row shows the tick of the term it now holds.
        holder.itemView.termPoliticalCheckbox.isChecked = position in checkedPositions
        // Color.parseColor throws IllegalArgumentException unless the string is a color it
        // accepts, such as "#RRGGBB"; then the checkbox keeps its default tint, as the fragment's
        // button keeps its drawable.
        color?.let {
            val checkbox = holder.itemView.termPoliticalCheckbox as CheckBox
            try {
                checkbox.buttonTintList = ColorStateList.valueOf(Color.parseColor(it))
            } catch (e: IllegalArgumentException) {
            }
        }
        // isChecked is read after the click has toggled it, and adapterPosition gives the row's
        // position at click time rather than at bind time.
        holder.itemView.termPoliticalCheckbox.setOnClickListener {
            val checkbox = it.termPoliticalCheckbox as CheckBox
            if (checkbox.isChecked) {
                checkedPositions += holder.adapterPosition
                checkedCount += 1
            } else {
                checkedPositions -= holder.adapterPosition
                checkedCount -= 1
            }

            // Invoking it before it has been assigned throws UninitializedPropertyAccessException.
            onCheckItem.invoke()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoliticalViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_term, parent, false
        )
        // The holder keeps the color that is current when it is created, and uses it in the link
        // span.
        return PoliticalViewHolder(view, color)
    }

    class PoliticalViewHolder(
        override val containerView: View,
        private val color: String?
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        private fun buildTermText(term: Term): String {
            // Returns an empty string only when title, titleRoute and route are all null or empty.
            // A title "Read", route "/terms", titleRoute "terms" and color "#FF0000" give "Read
            // <span style=color:#FF0000><a href=/terms>terms</a></span>".
            return if (term.title.isNullOrEmpty() && term.titleRoute.isNullOrEmpty() && term.route.isNullOrEmpty()) {
                ""
            } else {
                "${term.title} " +
                        "<span style=color:${color ?: ""}><a href=${term.route}>${term.titleRoute}</a></span>"
            }
        }

        fun mount(term: Term) {
            itemView.titlePoliticalTermTextView.text =
                HtmlCompat.fromHtml(buildTermText(term), HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Without this, the anchor shows as styled text but does not respond to taps.
            itemView.titlePoliticalTermTextView.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
