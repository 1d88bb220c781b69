/*
 * Draws a horizontally scrolling bar chart of fasting periods, with an hour scale and a popup that
 * opens when a bar is tapped. initialize resets the bar container, inactiveBarList and
 * longestPeriod. It then calls addPeriod once per period in list order and builds the scale from
 * the longest value seen. Each bar's inactive overlay is appended to inactiveBarList, so its
 * position in the list equals the period index the click handlers use. Tapping a bar fills the
 * popup text at once; 100 ms later it shows the other bars' overlays and moves the popup above the
 * tapped bar.
 */
package br.com.valsatro.app.fasting.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.valsatro.app.R
import br.com.valsatro.app.fasting.model.FastingBarPeriod
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.mvp.extensions.dateStringToDDMMM
import br.com.valsatro.app.mvp.extensions.formatMinutes
import br.com.valsatro.app.mvp.extensions.getCoordinatesOfView
import br.com.valsatro.app.mvp.extensions.toPixels
import kotlin.math.roundToInt
import kotlin.jvm.JvmOverloads

class FastingHistoryChatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val windowPeriodGraph: View
    private val textPeriodAcomplishedWindow: TextView
    private val textPeriodGoalWindow: TextView
    private val containerGraphScale: LinearLayout
    private val containerGraphDivisor: LinearLayout
    private val scrollFastingPeriodsChart: HorizontalScrollView
    private val containerGraphBars: LinearLayout
    /**
     * One overlay per bar, kept in the order the bars were added; showInactiveBars relies on this
     * order matching the period index.
     */
    private val inactiveBarList: MutableList<View> = mutableListOf()

    private var MIN_BAR_SIZE = 0
    private val MAX_BAR_SIZE = 34
    /**
     * Cap in minutes for the over-goal stack: 2040 is 34 hours, the same as MAX_BAR_SIZE, so the
     * goal part plus the excess tops out at the tallest bar height.
     */
    private val MIN_MINUTES: Int = 2040
    /**
     * Bounds, in hours, for the top value of the scale built by updateGraphScale.
     */
    private val MAX_GRAPH_SCALE = 36
    private val MIN_GRAPH_SCALE = 16
    /**
     * Largest value in minutes among each bar's accomplished or goal, whichever is longer; reset
     * by initialize and read once by updateGraphScale.
     */
    private var longestPeriod = 0
    private var layoutInflater: LayoutInflater

    init {

        View.inflate(context, R.layout.layout_chart_fasting_periods, this)
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        windowPeriodGraph = findViewById(R.id.windowPeriodGraph)
        textPeriodAcomplishedWindow = findViewById(R.id.textPeriodAcomplishedWindow)
        textPeriodGoalWindow = findViewById(R.id.textPeriodGoalWindow)
        containerGraphScale = findViewById(R.id.containerGraphScale)
        containerGraphDivisor = findViewById(R.id.containerGraphDivisor)
        scrollFastingPeriodsChart = findViewById(R.id.scrollFastingPeriodsChart)
        containerGraphBars = findViewById(R.id.containerGraphBars)
    }

    private fun addPeriod(index: Int, period: FastingBarPeriod) {
        val chart = layoutInflater.inflate(R.layout.fasting_chart, this, false)
        val barPeriod: ViewGroup = chart.findViewById(R.id.barPeriod)
        val barGoalPeriod: ViewGroup = chart.findViewById(R.id.barGoalPeriod)
        val barAccomplishedPeriod: ViewGroup = chart.findViewById(R.id.barAccomplishedPeriod)
        val barSuperAccomplished: ViewGroup = chart.findViewById(R.id.barSuperAccomplished)
        val barSuperGoal: ViewGroup = chart.findViewById(R.id.barSuperGoal)
        val barInactivePeriod: ViewGroup = chart.findViewById(R.id.barInactivePeriod)
        val textBar: TextView = chart.findViewById(R.id.textBar)
        // When the goal is exceeded, the super bars stack the goal part and the excess, capped at
        // MIN_MINUTES. For example, goal 960 and accomplished 1200 give a 240-minute excess, which
        // is 4 hours.
        val longestBar = if (period.accomplished > period.goal) {
            setBarHeight(barSuperGoal, period.goal)
            setBarHeight(
                barSuperAccomplished,
                (if (period.accomplished <= MIN_MINUTES) period.accomplished else MIN_MINUTES) - period.goal
            )
            barSuperAccomplished.visibility = View.VISIBLE
            barSuperGoal.visibility = View.VISIBLE
            period.accomplished
        } else {
            barSuperAccomplished.visibility = View.GONE
            barSuperGoal.visibility = View.GONE
            period.goal
        }
        // The overlay takes the height of the taller value, accomplished or goal.
        initBarInactive(barInactivePeriod, longestBar, index)
        if (longestBar > longestPeriod) longestPeriod = longestBar

        setBarHeight(barGoalPeriod, period.goal)

        setBarHeight(barAccomplishedPeriod, period.accomplished)

        textBar.text = period.date.dateStringToDDMMM()

        // The popup text updates at once. The overlays and popup placement run 100 ms later, and
        // only if this view is still shown, with the tapped bar as anchor.
        barPeriod.setOnClickListener {
            Analytics.customEvent("protocol_fasting_history_day_click")
            windowPeriodGraph.visibility = INVISIBLE
            updateWindowInfo(period)
            Handler().postDelayed({
                if (this.isShown) {
                    showInactiveBars(index)
                    updateWindowPosition(it)
                }
            }, 100)
        }

        containerGraphBars.addView(chart)

        // Tapping the container where no bar handles the click hides the popup and overlays; the
        // listener is set again on each call with the same effect.
        containerGraphBars.setOnClickListener {
            hideWindow()
        }
    }

    private fun hideInactiveBars() {
        inactiveBarList.forEach { view ->
            view.visibility = GONE
        }
    }

    private fun hideWindow() {
        hideInactiveBars()
        windowPeriodGraph.visibility = INVISIBLE
    }

    private fun initBarInactive(barInactivePeriod: ViewGroup, max: Int, index: Int) {
        setBarHeight(barInactivePeriod, max)
        barInactivePeriod.tag = index
        inactiveBarList.add(barInactivePeriod)
    }

    private fun setBarHeight(
        bar: ViewGroup,
        minutes: Int
    ) {
        // Minutes round to whole hours, clamped to 0..34, and each hour becomes 10 units passed to
        // toPixels. 95 minutes gives 2 hours, or 20 units; 2100 minutes gives 35, capped at 34. A
        // negative excess clamps to 0.
        val barSize = (minutes / 60.0).roundToInt().let {
            when {
                it < MIN_BAR_SIZE -> MIN_BAR_SIZE
                it > MAX_BAR_SIZE -> MAX_BAR_SIZE
                else -> it
            }
        }

        bar.layoutParams = bar.layoutParams.apply { height = toPixels(barSize * 10f) }
    }

    private fun showInactiveBars(index: Int) {
        // Every overlay is shown except the tapped bar's, which is hidden.
        inactiveBarList.forEachIndexed { position, view ->
            if (index != position) {
                view.visibility = VISIBLE
            } else {
                view.visibility = GONE
            }
        }
    }

    private fun updateGraphScale(longestPeriod: Int) {
        // Whole hours are raised to the next multiple of 4, adding a full 4 when the value is
        // already a multiple. 900 minutes is 15 hours, giving 16; 960 is 16 hours, giving 20. The
        // result is clamped to 16..36, so it is always a multiple of 4 and the loop below reaches
        // 4 and 0.
        val longestScaleElement = longestPeriod
            .div(60)
            .let { it + (4 - it % 4) }
            .let {
                when {
                    it < MIN_GRAPH_SCALE -> MIN_GRAPH_SCALE
                    it > MAX_GRAPH_SCALE -> MAX_GRAPH_SCALE
                    else -> it
                }
            }

        // Both containers are cleared so repeated initialize calls don't stack rows. Rows are then
        // added from the top value down to 0 in steps of 4.
        containerGraphScale.removeAllViews()
        containerGraphDivisor.removeAllViews()

        (longestScaleElement downTo 0 step 4).forEach { arrayElement ->

            if (arrayElement == 4) {
                // The 4-hour step uses the initial scale item, and no text is set on it here.
                val layoutScale = layoutInflater.inflate(
                    R.layout.item_initial_graph_scale,
                    this,
                    false
                )

                val layoutDivisor = layoutInflater.inflate(
                    R.layout.item_fasting_graph_divisor,
                    this,
                    false
                )
                containerGraphScale.addView(layoutScale)
                containerGraphDivisor.addView(layoutDivisor)
            } else if (arrayElement == 0) {

                // 0 adds only the initial divisor, with no scale row.
                val layoutDivisor = layoutInflater.inflate(
                    R.layout.item_initial_fasting_graph_divisor,
                    this,
                    false
                )
                containerGraphDivisor.addView(layoutDivisor)
            } else if (arrayElement == MAX_GRAPH_SCALE) {
                // The 36-hour top adds a divisor but no labelled scale row.
                val layoutDivisor = layoutInflater.inflate(
                    R.layout.item_fasting_graph_divisor,
                    this,
                    false
                )
                containerGraphDivisor.addView(layoutDivisor)

            } else {
                val layoutScale = layoutInflater.inflate(
                    R.layout.item_graph_scale,
                    this,
                    false
                )
                val layoutDivisor = layoutInflater.inflate(
                    R.layout.item_fasting_graph_divisor,
                    this,
                    false
                )
                // Every other step labels its row with its hour count, such as "20h".
                layoutScale.findViewById<TextView>(R.id.textScaleGraph).text = "${arrayElement}h"

                containerGraphScale.addView(layoutScale)
                containerGraphDivisor.addView(layoutDivisor)
            }
        }
    }

    private fun updateWindowInfo(period: FastingBarPeriod) {
        textPeriodAcomplishedWindow.text = period.accomplished.formatMinutes()
        textPeriodGoalWindow.text =
            context.resources.getString(R.string.goal_period, period.goal.formatMinutes())
    }

    private fun updateWindowPosition(barView: View) {
        val coordinatesOfView = scrollFastingPeriodsChart.getCoordinatesOfView(barView)
        // Centers the popup horizontally on the bar and puts its bottom edge at the bar's y. A bar
        // at x 200 with width 40 and a popup width of 120 gives x 200 - 60 + 20 = 160.
        windowPeriodGraph.x =
            (coordinatesOfView.first
                .toInt() - windowPeriodGraph.width / 2 + barView.width / 2).toFloat()
        windowPeriodGraph.y =
            (coordinatesOfView.second
                .toInt() - windowPeriodGraph.height).toFloat()
        windowPeriodGraph.visibility = VISIBLE
    }

    fun initialize(periodList: List<FastingBarPeriod>) {
        // State is reset before adding, so overlay positions start at 0 and longestPeriod reflects
        // only this list.
        containerGraphBars.removeAllViews()
        inactiveBarList.clear()
        longestPeriod = 0

        periodList.forEachIndexed { index: Int, period: FastingBarPeriod ->
            addPeriod(
                index = index,
                period = period
            )
        }
        updateGraphScale(longestPeriod)

        // After 100 ms, and only if still shown, the chart scrolls to its right end, where the
        // last period in the list sits.
        Handler().postDelayed({
            if (this.isShown) {
                scrollFastingPeriodsChart.fullScroll(FOCUS_RIGHT)
            }
        }, 100)
    }

}
