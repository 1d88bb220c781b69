/*
 * Shows the detail screen for one fasting protocol. It is opened with a protocol name and id in
 * its intent, builds a ProtocolDetailPresenter with itself as the view, and asks that presenter
 * for the detail. When the presenter calls back displayProtocolDetail, the activity fills the
 * horizontal week list and the start-hour and duration texts. It also colors the header, toolbar
 * and status bar from the protocol's two background colors, then hides the progress view. Errors
 * come back through displayApiError and are forwarded on the EventBus as a dialog event.
 */
package br.com.valsatro.app.fasting.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.event.BusEvent
import br.com.valsatro.app.fasting.adapter.FastingProtocolWeekPeriodAdapter
import br.com.valsatro.app.fasting.api.FastingProtocolApi
import br.com.valsatro.app.fasting.model.FastingPeriods
import br.com.valsatro.app.fasting.model.UserPeriod
import br.com.valsatro.app.fasting.presenter.ProtocolDetailPresenter
import br.com.valsatro.app.fasting.repository.FastingHomeRepository
import br.com.valsatro.app.fasting.view.ProtocolDetailView
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.LocaleChangeHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_protocol_edit.*

import org.greenrobot.eventbus.EventBus

class ProtocolEditActivity : AppCompatActivity(), ProtocolDetailView {

    companion object {
        private const val PROTOCOL_NAME = "protocol_name"

        /**
         * Callers start the screen through here. The extra keys must match the ones
         * getProtocolTitle and getProtocolId read, and the literal protocol_name has the same
         * value as PROTOCOL_NAME.
         */
        fun open(context: Context, protocolName: String, protocolId: Long) {
            val intent = Intent(context, ProtocolEditActivity::class.java)
            intent.putExtra("protocol_name", protocolName)
            intent.putExtra("protocol_id", protocolId)
            context.startActivity(intent)
        }
    }

    /**
     * Wraps the incoming context with LocaleChangeHelper before the activity uses it, so strings
     * such as no_fasting_today resolve in the chosen locale. A null base stays null.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let { LocaleChangeHelper.setLocale(it) })
    }

    /**
     * Assigned in onCreate before getProtocolDetail is called. Touching it earlier throws, because
     * it is lateinit.
     */
    private lateinit var presenter: ProtocolDetailPresenter

    /**
     * A new adapter is made and attached on each call, replacing any list shown before.
     */
    private fun displayWeekPeriods(defaultPeriods: ArrayList<FastingPeriods>) {
        val weekAdapter = FastingProtocolWeekPeriodAdapter()
        this@ProtocolEditActivity.initWeekRecycler(weekAdapter)
        weekAdapter.setListView(defaultPeriods, this)
    }

    override fun changeProtocol(fastingProtocolDetail: UserPeriod) {

    }

    override fun displayCustomLoading() {
    }

    override fun setAnimationToLoading() {
    }

    /**
     * DialogHelper.errorCode turns the throwable into a message, which is posted on the default
     * EventBus tagged DIALOG_ERROR_BUS_EVENT_NAME. This activity shows nothing itself.
     */
    override fun displayApiError(throwable: Throwable) {
        val message = DialogHelper.errorCode(throwable)
        val event = BusEvent(message, ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME)
        EventBus.getDefault().post(event)
    }

    override fun displayProtocolDetail(fastingProtocolDetail: UserPeriod) {

        // The week list is filled only when periods exist. The lines below read index 0 only
        // when a first period exists.
        if (fastingProtocolDetail.defaultPeriods.size > 0)
            displayWeekPeriods(fastingProtocolDetail.defaultPeriods)

        val hourDayValue: String

        // Index 0 decides whether there is a fasting time, and the start hour shown comes from
        // index 0 too.
        if (fastingProtocolDetail.defaultPeriods.firstOrNull()?.hourEnds?.isNotEmpty() == true) {
            val hourStart = fastingProtocolDetail.defaultPeriods[0].hourStart
            // Keeps only the first five characters, so a start such as 08:00:00 is shown as 08:00.
            hourDayValue = hourStart.substring(0, 5)
        } else {
            hourDayValue = this.resources.getString(R.string.no_fasting_today)
        }


        val protocolValue: String

        if (fastingProtocolDetail.defaultPeriods.firstOrNull()?.let { it.durationInMinutes > 0 } == true) {

            val fastingDuration = fastingProtocolDetail.defaultPeriods[0].durationInMinutes

            // Integer division drops leftover minutes: 960 gives 16 and 90 gives 1, followed by
            // the h string resource.
            protocolValue = "${fastingDuration / 60}${this@ProtocolEditActivity.getString(R.string.h)}"

        } else {
            // Uses a literal 0h here rather than the h string resource.
            protocolValue = "0h"
        }


        txtHourDayValue.text = hourDayValue
        txtProtocolValue.text = protocolValue

        setBackgroundColor(fastingProtocolDetail)

        // Hide the loading view after a short delay
        val handler = Handler()
        // Runs 200 ms later on the looper of the thread that created the Handler. Wrapping it in
        // runOnUiThread keeps the visibility change on the UI thread.
        handler.postDelayed({
            runOnUiThread {
                progressProtocolEditDetail.visibility = View.GONE
            }
        }, 200)


    }

    /**
     * Returns an empty string when the intent has no name extra.
     */
    private fun getProtocolTitle(): String {
        return intent.getStringExtra(PROTOCOL_NAME) ?: ""
    }

    /**
     * Does nothing unless both colors are set. Color.parseColor throws IllegalArgumentException
     * for text it cannot parse.
     */
    private fun setBackgroundColor(fastingProtocolDetail: UserPeriod) {
        if (fastingProtocolDetail.bgColor1 != null && fastingProtocolDetail.bgColor2 != null) {

            val colors = intArrayOf(Color.parseColor(fastingProtocolDetail.bgColor1), Color.parseColor(fastingProtocolDetail.bgColor2))

            // Vertical gradient from bgColor1 at the top to bgColor2 at the bottom, with corners
            // rounded by 48 pixels.
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
            gradientDrawable.cornerRadius = 48f

            layoutProgressEdit.setBackgroundDrawable(gradientDrawable)

            viewBgTopEdit.setBackgroundColor(Color.parseColor(fastingProtocolDetail.bgColor1))

            val toolbar = findViewById<Toolbar>(R.id.fastingEditDetailToolbar)
            toolbar.setBackgroundColor(Color.parseColor(fastingProtocolDetail.bgColor1))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = this@ProtocolEditActivity.window
                // The status bar color only takes effect with this flag set. Both the flag and the
                // color need API 21 or newer, hence the version check.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.parseColor(fastingProtocolDetail.bgColor1)
            }
        }
    }

    /**
     * Must run after setContentView, because it looks up the toolbar and the title view in the
     * inflated layout. It turns on the up arrow that onOptionsItemSelected handles.
     */
    private fun setupToolbar() {

        val toolbar = findViewById<Toolbar>(R.id.fastingEditDetailToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        fastingEditDetailTitleToolbar.text = getProtocolTitle()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow arrives as android.R.id.home and simply closes the screen.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol_edit)

        setupToolbar()

        saveProtocol.setOnClickListener {
            RouTN.route(this,"fasting")
        }

        // The presenter gets an io scheduler for background work, the Android main-thread
        // scheduler for results, this activity as its view, and a repository over
        // FastingProtocolApi.
        presenter = ProtocolDetailPresenter(
            ThreadExecutor(Schedulers.io()),
            PostThreadExecutor(AndroidSchedulers.mainThread()),
            this,
            FastingHomeRepository(FastingProtocolApi())
        )

        presenter.getProtocolDetail()


        txtChangeProtocol.setOnClickListener {}
    }

    /**
     * Falls back to 0 when the intent has no protocol_id extra.
     */
    override fun getProtocolId(): Long {
        return intent.getLongExtra("protocol_id", 0)
    }

    @SuppressLint("WrongConstant")
    fun initWeekRecycler(fastingTipsAdapter: FastingProtocolWeekPeriodAdapter) {
        // Horizontal and not reversed, so the week periods scroll sideways in list order.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        recyclerEditProgress.layoutManager = layoutManager
        recyclerEditProgress.adapter = fastingTipsAdapter
        recyclerEditProgress.setHasFixedSize(false)

    }
}
