/*
 * Shows a history of fasting periods as cards in a RecyclerView. The adapter holds its own list,
 * which update replaces wholesale before redrawing every row. onCreateViewHolder inflates
 * item_card_fasting_history, and onBindViewHolder passes the period at that position to the
 * holder's mount, which fills the card.
 */
package br.com.valsatro.app.fasting.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.fasting.model.FastingCardPeriod
import br.com.valsatro.app.mvp.extensions.dateStringToDDMMMM
import br.com.valsatro.app.mvp.extensions.formatMinutesComplete

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_card_fasting_history.*

class FastingHistoryAdapter(val activity: Activity) : RecyclerView.Adapter<FastingHistoryAdapter.HistoryCardViewHolder>() {

    // A private copy, so later changes to the list passed to update do not reach the rows until
    // update runs again.
    private val historyCardList: MutableList<FastingCardPeriod> = mutableListOf()

    override fun getItemCount(): Int = historyCardList.size


    // notifyDataSetChanged rebinds every row, so passing an empty list clears the history.
    fun update(historyCardList: List<FastingCardPeriod>) {
        this.historyCardList.clear()
        this.historyCardList.addAll(historyCardList)

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: HistoryCardViewHolder, position: Int) {
        holder.mount(historyCardList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryCardViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_card_fasting_history, parent, false)
        return HistoryCardViewHolder(view)
    }

    inner class HistoryCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        /**
         * Gives the synthetic view accessors used in mount the row view to search.
         */
        override val containerView: View = itemView

        fun mount(period: FastingCardPeriod) {
            // Color.parseColor throws if bgColor is not a color it can parse.
            cardFastingHitory.setCardBackgroundColor(Color.parseColor(period.bgColor))
            // The duration is converted to Int before formatMinutesComplete formats it.
            textDurationFastingHistory.text = period.fastingDuration.toInt().formatMinutesComplete()
            textDateFastingHistory.text = period.startDate.dateStringToDDMMMM()
            labelProtocolFastingHistory.text = period.periodLabel
        }
    }
}
