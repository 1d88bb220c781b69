/*
 * Binds a list of Day models into rows inflated from item_journey_day. Callers set the click
 * handler, then replace the whole list through updateList. Each bind reads day.state to choose the
 * typeface and opacity, and attaches a click listener for that bind's day.
 */
package br.com.quarenex.journey

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.journey_data.model.Day

/**
 * The days of the journey: day, date and progress; the current day in bold, the days still
 * to come faded. A tap hands on the day.
 */
class JourneyAdapter(private val context: Context) : RecyclerView.Adapter<JourneyAdapter.Holder>() {

    private var days: List<Day> = emptyList()
    /**
     * A no-op default, so a tap before setOnItemClick has been called does nothing instead of
     * failing.
     */
    private var onItemClick: (Day) -> Unit = {}

    fun setOnItemClick(onItemClick: (Day) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun updateList(days: List<Day>) {
        this.days = days
        // No diff is computed, so every visible row is redrawn even when only one day changed.
        notifyDataSetChanged()
    }

    override fun getItemCount() = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_journey_day, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val day = days[position]
        holder.day.text = day.day
        // Only the exact string "current" is bold; any other state, null included, is normal. Both
        // branches set the typeface because a recycled holder keeps the previous row's style.
        holder.day.setTypeface(null, if (day.state == "current") Typeface.BOLD else Typeface.NORMAL)
        holder.date.text = day.date
        holder.progress.text = day.progress
        // Like the typeface, alpha is set in both branches, so a holder reused from a "locked" day
        // does not stay at 0.5.
        holder.itemView.alpha = if (day.state == "locked") 0.5f else 1f
        // The lambda captures this bind's day, so rebinding a recycled holder points its tap at
        // the new day.
        holder.itemView.setOnClickListener { onItemClick(day) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val day: TextView = view.findViewById(R.id.textJourneyDay)
        val date: TextView = view.findViewById(R.id.textJourneyDate)
        val progress: TextView = view.findViewById(R.id.textJourneyDayProgress)
    }
}
