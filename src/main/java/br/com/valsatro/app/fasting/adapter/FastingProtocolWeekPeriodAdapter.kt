/*
 * Draws one row per weekday of a fasting schedule with two bars: the fast that starts that day,
 * and the part of the previous day's fast that runs past midnight. The adapter keeps one list that
 * setListView appends to. Each holder gets a reference to that same list so it can read the item
 * at position - 1. bind turns the start string and minute duration into Joda DateTimes, compares
 * the start and end days, and maps hours to fixed dp heights and bottom paddings.
 */
package br.com.valsatro.app.fasting.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.fasting.model.FastingPeriods
import br.com.valsatro.app.fasting.utils.FastingSharedUtil

import java.util.Calendar

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_day_progress.*

import org.joda.time.DateTime

class FastingProtocolWeekPeriodAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val protocolList: MutableList<FastingPeriods> = ArrayList()
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DietItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_day_progress,
                parent,
                false
            ),
            context,
            protocolList
        )
    }

    override fun getItemCount(): Int = protocolList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DietItemViewHolder).bind(protocolList[position], position)
    }

    /**
     * Appends rather than replaces, so a second call shows both lists back to back; the full
     * rebind matters because each row also reads the row before it.
     */
    fun setListView(protocolList: ArrayList<FastingPeriods>, context: Context) {
        this.protocolList.addAll(protocolList)
        this.context = context
        notifyDataSetChanged()
    }

    class DietItemViewHolder(
        override val containerView: View,
        context: Context?,
        protocolList: List<FastingPeriods>
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        private val format = "yyyy-MM-dd HH:mm:ss"
        private val protocolsList = protocolList
        /**
         * Indexed by weekDayPosition - 1, so weekDayPosition must lie in 1..7 or the lookup
         * throws.
         */
        private val weekArray = arrayOf("S", "T", "Q", "Q", "S", "S", "D")

        /**
         * Example: a 22:00 start with 960 minutes ends 14:00 the next day, so this row gets a 32dp
         * bar with no bottom padding, and the next row shows a 98dp tail for hour 14.
         */
        fun bind(items: FastingPeriods, position: Int) {
            txtWeekDayFirstLetter.text = weekArray[items.weekDayPosition - 1]
            if (items.durationInMinutesAPI > 0) {
                val calStart = getDateFormatted(items.hourStart, position)
                this.setProgressStartSize(calStart.hourOfDay)
                // Clears padding left by an earlier bind, since holders are recycled and
                // addPadding runs only when the fast ends the same day.
                starFastingProgress.setPadding(0, 0, 0, 0)

                // Only a same-day end gets bottom padding set by the end hour; a fast crossing
                // midnight keeps zero padding and continues in the next row.
                if (getEndDateFormatted(
                        calStart,
                        items.durationInMinutesAPI
                    ).dayOfYear == calStart.dayOfYear
                )
                    this.addPadding(
                        getEndDateFormatted(
                            calStart,
                            items.durationInMinutesAPI
                        ).hourOfDay
                    )

            } else {
                starFastingProgress.visibility = View.GONE
            }

            // The previous day's fast spills into this day when it ends on a different day
            if (position > 0) {
                if (protocolsList[position - 1].durationInMinutesAPI > 0 && getYesterdayEnd(
                        protocolsList[position - 1],
                        position - 1
                    ).dayOfYear != getYesterdayStart(protocolsList[position - 1], position - 1).dayOfYear
                ) {

                    this.setProgressEnd(
                        getYesterdayEnd(
                            protocolsList[position - 1],
                            position - 1
                        ).hourOfDay
                    )
                } else endPreviousDayFastingProgress.visibility = View.GONE
            } else endPreviousDayFastingProgress.visibility = View.GONE

        }

        /**
         * Later start hours give shorter bars, from 160dp at hour 0 to 32dp for 19-23; it first
         * sets VISIBLE because a recycled view may be GONE.
         */
        private fun setProgressStartSize(hour: Int) {
            starFastingProgress.requestLayout()
            starFastingProgress.visibility = View.VISIBLE
            when (hour) {
                0 -> starFastingProgress.layoutParams.height = dpToPx(160)
                in 1..5 -> starFastingProgress.layoutParams.height = dpToPx(142)
                6 -> starFastingProgress.layoutParams.height = dpToPx(118)
                in 7..11 -> starFastingProgress.layoutParams.height = dpToPx(100)
                12 -> starFastingProgress.layoutParams.height = dpToPx(82)
                in 13..17 -> starFastingProgress.layoutParams.height = dpToPx(62)
                18 -> starFastingProgress.layoutParams.height = dpToPx(48)
                in 19..23 -> starFastingProgress.layoutParams.height = dpToPx(32)
                else -> starFastingProgress.visibility = View.GONE
            }
        }

        /**
         * Heights grow with the previous fast's end hour, e.g. 6 gives 48dp; hour 0 falls to the
         * else branch and hides the tail.
         */
        private fun setProgressEnd(hour: Int) {
            endPreviousDayFastingProgress.requestLayout()
            endPreviousDayFastingProgress.visibility = View.VISIBLE
            when (hour) {
                24 -> endPreviousDayFastingProgress.layoutParams.height = dpToPx(160)
                in 1..5 -> endPreviousDayFastingProgress.layoutParams.height = dpToPx(32)
                6 -> endPreviousDayFastingProgress.layoutParams.height = dpToPx(48)
                in 7..11 -> endPreviousDayFastingProgress.layoutParams.height = dpToPx(68)
                12 -> endPreviousDayFastingProgress.layoutParams.height = dpToPx(82)
                in 13..17 -> endPreviousDayFastingProgress.layoutParams.height = dpToPx(98)
                18 -> endPreviousDayFastingProgress.layoutParams.height = dpToPx(120)
                in 19..23 -> endPreviousDayFastingProgress.layoutParams.height = dpToPx(140)
                else -> endPreviousDayFastingProgress.visibility = View.GONE
            }
        }

        /**
         * Scales by the display density. For example, at density 2.0, 10dp gives 20px.
         */
        fun dpToPx(dp: Int): Int = Math.round(dp * ValsaTroApplication.context.resources.displayMetrics.density)

        /**
         * Padding shrinks as the end hour grows, e.g. ending at 12 pads 76dp and at 20 pads 26dp.
         */
        private fun addPadding(hourOfDay:Int) {
            when (hourOfDay) {
                0 -> starFastingProgress.visibility = View.GONE
                in 1..5 -> starFastingProgress.setPadding(0, 0, 0, dpToPx(128))
                6 -> starFastingProgress.setPadding(0, 0, 0, dpToPx(110))
                in 7..11 -> starFastingProgress.setPadding(0, 0, 0, dpToPx(94))
                12 -> starFastingProgress.setPadding(0, 0, 0, dpToPx(76))
                in 13..17 -> starFastingProgress.setPadding(0, 0, 0, dpToPx(58))
                18 -> starFastingProgress.setPadding(0, 0, 0, dpToPx(42))
                in 19..23 -> starFastingProgress.setPadding(0, 0, 0, dpToPx(26))
                else -> starFastingProgress.setPadding(0, 0, 0, 0)
            }
        }

        /**
         * Keeps the parsed time and overwrites only the day, setting it to position minus today's
         * ISO weekday (Monday 1 to Sunday 7), e.g. position 2 on a Thursday gives -2. Callers only
         * compare days and read hours from the result.
         */
        private fun getDateFormatted(dateString: String, positionItem: Int): DateTime {

            val calStart = FastingSharedUtil.formatInstantToCalendar(dateString)
            calStart[Calendar.DAY_OF_YEAR] =
                positionItem - DateTime().dayOfWeek
            return DateTime(calStart)
        }

        /**
         * Adding minutes through Calendar rolls day and hour over, e.g. 23:30 plus 90 minutes is
         * 01:00 on the next day-of-year.
         */
        private fun getEndDateFormatted(cal: DateTime, durationMinutes: Int): DateTime {
            val c = Calendar.getInstance()
            c.timeInMillis = cal.millis
            c.add(Calendar.MINUTE, durationMinutes)
            return DateTime(c)
        }

        private fun getYesterdayEnd(itemProtocol: FastingPeriods, previouPosition: Int): DateTime {
            val calStart = getYesterdayStart(itemProtocol, previouPosition)
            return getEndDateFormatted(calStart, itemProtocol.durationInMinutesAPI)
        }

        /**
         * Uses the previous item's own position, so its day offset matches the one used when that
         * row was bound.
         */
        private fun getYesterdayStart(itemProtocol: FastingPeriods, previouPosition: Int): DateTime {
            return getDateFormatted(itemProtocol.hourStart, previouPosition)
        }
    }
}
