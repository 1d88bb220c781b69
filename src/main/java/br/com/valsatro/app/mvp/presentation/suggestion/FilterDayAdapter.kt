/*
 * Shows seven day buttons in a RecyclerView and reports taps through a PublishSubject. The adapter
 * does not move the highlight itself; the screen calls setSelected with the tapped position. Only
 * the position held in selected is drawn with the primary background and white text.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The days a menu can be asked for: today and the six after it. A tap emits its position and day;
 * the screen marks it with setSelected.
 */
class FilterDayAdapter(suggestions: SuggestionResultViewModel) : RecyclerView.Adapter<FilterDayAdapter.DayViewHolder>() {

    /**
     * The days are computed once, from the clock when the adapter is built, so a list kept past
     * midnight still starts at the earlier day. Each Date keeps the current time of day.
     */
    private val days: List<Date> = (0 until 7).map { Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, it) }.time }
    private var selected = 0
    private val buttonClickSubject = PublishSubject.create<Pair<Int, Date>>()

    val onButtonClickSubject: Observable<Pair<Int, Date>>
        get() = buttonClickSubject

    /**
     * Redraws both the old and the new position so each changes colour. Given the same position,
     * it redraws that row twice.
     */
    fun setSelected(position: Int) {
        notifyItemChanged(selected)
        selected = position
        notifyItemChanged(position)
    }

    override fun getItemCount() = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DayViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_suggestion_day, parent, false) as TextView)

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val primary = ContextCompat.getColor(holder.day.context, R.color.my_primary)
        holder.day.text = SimpleDateFormat("EEE dd", Locale.getDefault()).format(days[position])
        holder.day.setBackgroundColor(if (position == selected) primary else Color.TRANSPARENT)
        holder.day.setTextColor(if (position == selected) Color.WHITE else primary)
        // A PublishSubject delivers only to subscribers present at the tap, so taps made before
        // the screen subscribes are not seen.
        holder.day.setOnClickListener { buttonClickSubject.onNext(Pair(position, days[position])) }
    }

    class DayViewHolder(val day: TextView) : RecyclerView.ViewHolder(day)
}
