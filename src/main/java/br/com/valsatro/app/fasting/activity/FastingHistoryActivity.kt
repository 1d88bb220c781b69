/*
 * Shows the user's fasting history: summary numbers, a chart of recent periods and a list of
 * period cards. onCreate injects the presenter through Dagger, sets up the toolbar and list, and
 * then asks the presenter for the history. Results come back through the FastingHistoryView
 * callbacks: displayCustomLoading shows the loading panel, displayFastingHistory fills the screen,
 * and displayApiError sends errors to the EventBus instead of showing them here. A new intent
 * triggers a fresh fetch, and the presenter is destroyed together with the activity.
 */
package br.com.valsatro.app.fasting.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.event.BusEvent
import br.com.valsatro.app.fasting.adapter.FastingHistoryAdapter
import br.com.valsatro.app.fasting.di.DaggerFastingComponent
import br.com.valsatro.app.fasting.di.FastingHistoryModule
import br.com.valsatro.app.fasting.model.FastingHistory
import br.com.valsatro.app.fasting.presenter.FastingHistoryPresenter
import br.com.valsatro.app.fasting.view.FastingHistoryChatView
import br.com.valsatro.app.fasting.view.FastingHistoryView
import br.com.valsatro.app.mvp.extensions.visible
import br.com.valsatro.app.mvp.presentation.common.ui.BaseActivity
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.TNtextUtil

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

class FastingHistoryActivity : BaseActivity(), FastingHistoryView {

    @Inject
    lateinit var presenter: FastingHistoryPresenter

    private lateinit var adapter: FastingHistoryAdapter

    /**
     * The built-in title is hidden so only the centred TextView shows the title, formatted by
     * TNtextUtil.setTNText. The up arrow enabled here is handled in onOptionsItemSelected.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.defaultToolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.centerTitleToolbar).text = TNtextUtil.setTNText(getString(R.string.history))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fasting_history)

        // Injection must happen before startByIntent, because the lateinit presenter is used
        // there. FastingHistoryModule receives the activity in both arguments.
        DaggerFastingComponent.builder()
                .applicationComponent(ValsaTroApplication.component)
                .fastingHistoryModule(FastingHistoryModule(this, this))
                .build()
                .inject(this)

        setupToolbar()

        // The adapter is created before the first fetch so that displayFastingHistory can call
        // adapter.update without hitting an uninitialised property.
        adapter = FastingHistoryAdapter(this)

        val recyclerFastingHistory = findViewById<RecyclerView>(R.id.recyclerFastingHistory)
        recyclerFastingHistory.layoutManager = LinearLayoutManager(this)
        recyclerFastingHistory.adapter = adapter
        startByIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    /**
     * Loads history only when an intent is present. It runs from onCreate and again from
     * onNewIntent when the running activity receives a new intent.
     */
    private fun startByIntent(newIntent: Intent?) {
        newIntent?.let {
            presenter.getFastingHistory()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        startByIntent(intent)
    }

    override fun displayApiError(throwable: Throwable) {
        // The error is posted as a bus event carrying DialogHelper's code and the dialog event
        // name, leaving display to whichever subscriber handles it.
        EventBus.getDefault().post(BusEvent(DialogHelper.errorCode(throwable), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME))
    }

    override fun displayCustomLoading() {
        findViewById<LinearLayout>(R.id.loadingFasting).visible(true)
    }

    override fun displayFastingHistory(history: FastingHistory) {
        findViewById<LinearLayout>(R.id.loadingFasting).visible(false)
        // Both durations are divided by 60 and suffixed with "h", so a value of 960 is shown as 16
        // hours.
        val averageFastings = "${history.completedFastingsAverage / 60}h"
        val longestFasting = "${history.longestFasting / 60}h"

        findViewById<TextView>(R.id.textAverageFastings).text = averageFastings
        findViewById<TextView>(R.id.textCompletedFastings).text = "${history.completedFastings}"
        findViewById<TextView>(R.id.textIncompletedFastings).text = "${history.incompletedFastings}"
        findViewById<TextView>(R.id.textLongestFasting).text = longestFasting

        // The chart receives lastPeriods and the list receives lastPeriodCards, two separate
        // fields of the same history.
        findViewById<FastingHistoryChatView>(R.id.chartFastingPeriods).initialize(history.lastPeriods)
        adapter.update(history.lastPeriodCards)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow finishes this activity instead of navigating to a declared
        // parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
