/*
 * Shows weighings in a RecyclerView. setListView swaps in the list and the listener and redraws
 * every row. Each bind formats one weighing's date and weight and attaches a click listener. The
 * listener reports holder.adapterPosition, read at click time, so a row that moved since binding
 * reports its current place. That position can be RecyclerView.NO_POSITION (-1) while the row is
 * being removed.
 */
package br.com.valsatro.app.material.screens.weight

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.util.TNUtil
import br.com.valsatro.app.util.TNtextUtil

/**
 * Weighings as rows of date and weight; a tap hands the row to the WeightClick.
 */
class WeightAdapter : RecyclerView.Adapter<WeightAdapter.WeightViewHolder>() {

    interface WeightClick {
        fun weightClickListener(position: Int, obj: WeightModel)
    }

    private var weightList: List<WeightModel> = emptyList()
    private var weightClick: WeightClick? = null

    /**
     * Keeps the caller's list itself, so what the caller adds or removes shows on the next call.
     */
    fun setListView(weightList: List<WeightModel>, context: Context?, weightClick: WeightClick) {
        this.weightList = weightList
        this.weightClick = weightClick
        notifyDataSetChanged()
    }

    override fun getItemCount() = weightList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeightViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_weight, parent, false)
        return WeightViewHolder(view)
    }

    override fun onBindViewHolder(holder: WeightViewHolder, position: Int) {
        val weight = weightList[position]
        holder.date.text = TNtextUtil.dateToDDMMYYYY(weight.date)
        holder.amount.text = TNUtil.formatWeight(weight.amount)
        // The listener is replaced on each bind because the holder is recycled for other
        // weighings. weight is the one captured by this bind.
        holder.itemView.setOnClickListener {
            weightClick?.weightClickListener(holder.adapterPosition, weight)
        }
    }

    class WeightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(R.id.weightRowDate)
        val amount: TextView = itemView.findViewById(R.id.weightRowAmount)
    }
}
