/*
 * Drives a fasting chronometer screen that shows either a countdown arc for an active fast, an
 * eating-phase progress view between fasts, or a prompt to start one. Each resume builds a new
 * presenter and asks it for the current fasting; the presenter's view callbacks then switch the
 * layout. setStartState and trackingProtocols store the response in currentFastingObject and
 * currentPeriod, and almost every helper reads duration and start time from them, so those must be
 * set first. One CountDownTimer, held in the companion, refreshes remaining and elapsed time every
 * second and is cancelled on pause, on abort and before any new timer starts. A notification
 * service is started and stopped alongside the fast, and clicks route to subscription, history,
 * share or protocol screens.
 */
package br.com.valsatro.app.fasting.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.alarms.FastingAlarm
import br.com.valsatro.app.event.BusEvent
import br.com.valsatro.app.fasting.api.FastingProtocolApi
import br.com.valsatro.app.fasting.model.CurrentFastingResponse
import br.com.valsatro.app.fasting.model.FastingPeriods
import br.com.valsatro.app.fasting.model.Period
import br.com.valsatro.app.fasting.model.ProtocolStopRequest
import br.com.valsatro.app.fasting.model.ProtocolTracking
import br.com.valsatro.app.fasting.presenter.FastingChronometerPresenter
import br.com.valsatro.app.fasting.repository.FastingHomeRepository
import br.com.valsatro.app.fasting.services.FastingNotificationService
import br.com.valsatro.app.fasting.utils.FastingPeriodShared
import br.com.valsatro.app.fasting.utils.FastingProgress
import br.com.valsatro.app.fasting.utils.FastingSharedUtil
import br.com.valsatro.app.fasting.utils.FastingStartUtil
import br.com.valsatro.app.fasting.utils.FastingUtils
import br.com.valsatro.app.fasting.view.FastingChronometerView
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BaseFragment
import br.com.valsatro.app.util.BillingManager
import br.com.valsatro.app.util.DialogHelper

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.datetime.dateTimePicker

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

import org.greenrobot.eventbus.EventBus

class FastingChronometerFragment : BaseFragment(), FastingChronometerView {
    /**
     * Assigned only in setStartState and trackingProtocols; as a lateinit it throws if any reader
     * (dialogs, share buttons, duration helpers) runs before one of those has stored a response.
     */
    private lateinit var currentFastingObject: CurrentFastingResponse
    /**
     * The tracking period taken from the same response; it supplies status, startedAt and
     * minutesCompleted.
     */
    private lateinit var currentPeriod: Period
    private lateinit var fastingChronometerView: View
    private val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
    @SuppressLint("SimpleDateFormat")
    val dateFormat = SimpleDateFormat(DATE_FORMAT)

    /**
     * Rebuilt on every onResume, so onDestroy can only call destroy if the fragment has been
     * resumed at least once.
     */
    private lateinit var presenter: FastingChronometerPresenter

    companion object {
        const val IS_FROM_MAIN = "isFromMain"

        /**
         * Being in the companion, one timer reference is shared by every instance of this
         * fragment; each new timer overwrites it, and cancel calls reach whichever timer was
         * started last.
         */
        private var timerCountdown: CountDownTimer? = null
        /**
         * Serves both as the tick interval of the countdown and as the divisor that turns
         * milliseconds into seconds.
         */
        const val MILLISECONDS = 1000L
        private const val HOUR_MIN_SEC_ZERO = "00:00:00"
        /**
         * Appended after getProtocol() in setStartState, so an expected duration of 960 shows as
         * "960:00:00" before the first tick.
         */
        private const val MIN_SEC_ZERO = ":00:00"
        /**
         * A null bundle leaves the fragment's arguments unset instead of attaching an empty one.
         */
        fun init(bundle: Bundle?): FastingChronometerFragment {
            val fragment = FastingChronometerFragment()
            if (bundle != null) {
                fragment.arguments = bundle
            }
            return fragment
        }

        fun newIntent(context: Context) {
            // The screen is shown inside the main screen, under its key.
            val intent = Intent(context, MainDrawerActivity::class.java).putExtra("fragment_key", "fasting")
            context.startActivity(intent)
        }
    }

    override fun getScreenNameRes(): Int = R.string.menu_item_fasting

    /**
     * Retorna o fragment
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container, because the view is returned and attached
        // by the fragment machinery; the reference is kept for every later findViewById.
        fastingChronometerView = inflater.inflate(
            R.layout.activity_fasting_chronometer, container, false
        )

        Analytics.customEvent("fasting_chronometer_view")

        // The loader starts visible and stays so until setStartState finishes and hides it.
        startLoading()

        setupToolbar()

        // History is open only to subscribers; everyone else is routed to the subscribe screen
        // with an origin tag and the subscription page address.
        fastingChronometerView.findViewById<TextView>(R.id.historyFasting).setOnClickListener {
            if (BillingManager.userIsSubscriber()) {
                RouTN.route(getAppCompatActivity(), "fasting_history")
                Analytics.customEvent("protocol_fasting_history")
            } else {
                val bundle = Bundle().apply {
                    putString("PLG_PURCHASE_ORIGIN", "fasting_history_click")
                    putString(
                        "webViewUrl",
                        resources.getString(R.string.root_url) + "/subscription/fasting"
                    )
                }
                RouTN.route(getAppCompatActivity(), "subscribe", bundle)

            }
        }


        return fastingChronometerView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar home button goes to the diary route and reports the event as handled.
            android.R.id.home -> {
                RouTN.route(getAppCompatActivity(), "diary")
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    /**
     * Recria o presenter e carrega o jejum atual
     */
    override fun onResume() {
        super.onResume()
        startLoading(View.VISIBLE)
        setPresenter()
        presenter.currentFasting()
    }

    override fun onPause() {
        super.onPause()
        // Stops ticks while the screen is not visible; the timer only runs again when
        // setFastingTimer is called anew.
        timerCountdown?.cancel()
    }

    /**
     * Exibe a dialog de edição do protocolo
     */
    private fun dialogShowProtocol() {
        val dialog = MaterialDialog(getAppCompatActivity())
            .customView(R.layout.protocol_dialog_view, scrollable = true)

        val customView = dialog.getCustomView()

        // Each button of the protocol dialog closes it after acting, except abort, which closes it
        // only once the nested confirmation is accepted.
        with(customView) {
            findViewById<TextView>(R.id.btnSeeProtocol).setOnClickListener {
                ProtocolDetailActivity.openMyProtocolDetail(getAppCompatActivity())
                dialog.dismiss()

            }
            // Reads the loaded tracking, which is safe only because this dialog is reachable
            // solely from the listener that setValues installs after the state is stored.
            findViewById<TextView>(R.id.protocolDialogTitle).text =
                currentFastingObject.currentTracking.title

            findViewById<TextView>(R.id.btnEditProtocol).setOnClickListener {
                Analytics.customEvent("protocol_fasting_edit")

                RouTN.route(
                    getAppCompatActivity(),
                    "onboarding/fasting_protocol_edit"
                )
                dialog.dismiss()
            }

            findViewById<TextView>(R.id.btnAbortProtocol).setOnClickListener {
                MaterialDialog(getAppCompatActivity()).show {
                    title(text = getString(R.string.fasting_abort_title))
                    message(text = getString(R.string.fasting_abort_message))
                    // Accepting sends the abort request and closes the outer protocol dialog; the
                    // negative button just closes the confirmation.
                    positiveButton(text = getString(R.string.fasting_abort_confirm)) {
                        abortProtocolRequest()
                        dialog.dismiss()
                    }
                    negativeButton(text = getString(R.string.fasting_abort_cancel))
                }
            }
        }
        dialog.show()
    }

    private fun abortProtocolRequest() {
        // Cancelled first so the countdown cannot reach onFinish and call endFasting while the
        // abort is being sent.
        timerCountdown?.cancel()

        // When the period has no recorded start, the current moment is used, so the stop and start
        // instants sent are both roughly now.
        val startedAt = currentPeriod.startedAt ?: FastingPeriodShared.calendarToInstant(
            Calendar.getInstance()
        )
        // The request carries minutes completed, the stop instant taken now, and the start instant
        // chosen above.
        presenter.abortProtocol(
            ProtocolStopRequest(
                currentPeriod.minutesCompleted,
                FastingPeriodShared.calendarToInstant(Calendar.getInstance()),
                startedAt
            )
        )
    }

    /**
     * Presenter callback after a successful abort: it stops the notification service and returns
     * to the diary, but only while attached, since both need the activity.
     */
    override fun abortProtocol() {
        if (isAdded) {
            Analytics.customEvent("protocol_fasting_abort")
            stopNotificationService()
            RouTN.route(getAppCompatActivity(), "diary")
        }
    }

    /**
     * Set do presenter
     */

    private fun setPresenter() {
        // Work runs on an executor built on RxJava's io scheduler and results are delivered
        // through one built on the Android main thread scheduler, with this fragment as the view.
        presenter = FastingChronometerPresenter(
            ThreadExecutor(Schedulers.io()),
            PostThreadExecutor(AndroidSchedulers.mainThread()),
            this,
            FastingHomeRepository(FastingProtocolApi())
        )
    }

    /**
     * Exibe a dialog de exibição do protocolo do usuário
     */
    private fun freeProtocolDialog(userProtocolPeriod: ArrayList<Int>) {

        // Lists the offered free durations; picking one starts a free protocol through the
        // presenter.
        val dialog = MaterialDialog(getAppCompatActivity())
            .customView(R.layout.protocol_dialog_protocol, scrollable = true)

        val customView = dialog.getCustomView()

        with(customView) {

            findViewById<TextView>(R.id.btnSeeProtocol).setOnClickListener {
                ProtocolDetailActivity.openMyProtocolDetail(getAppCompatActivity())
                dialog.dismiss()
            }
            // Captured once when the dialog opens, in UTC, so every row uses this same instant
            // even if tapped much later.
            val currentTime =
                Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {

                }.let { instant ->
                    val instantDate = FastingPeriodShared.calendarToInstant(instant)
                    instantDate
                }
            // One row per entry, in list order; an empty list leaves the dialog with no choices.
            // Values are hours, e.g. 16 becomes "16 " plus the hours label and 960 minutes below.
            for (period in userProtocolPeriod) {
                addRow(
                    "$period ${getString(R.string.hours)}",
                    customView.findViewById(R.id.recyclerProtocols)
                ) {
                    // Duration is converted from hours to minutes, e.g. 12 gives 720, and the
                    // instant from dialog opening is passed as hourEnds.
                    val fastingPeriods = FastingPeriods(
                        durationInMinutesAPI = period * 60,
                        hourEnds = currentTime
                    )
                    presenter.startFreeProtocol(fastingPeriods)
                    dialog.dismiss()
                }
            }
        }

        dialog.show()
    }

    /**
     * Adiciona um layout por código para representar um protocolo
     */
    private fun addRow(
        str: String,
        linearLayout: LinearLayout,
        clickListener: View.OnClickListener?
    ): View {
        // Each call inflates a new row, sets its text and click handler, appends it to the given
        // layout and returns it.
        val inflater =
            getAppCompatActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.free_protocol_item, null)
        view.findViewById<TextView>(R.id.protocol_item_value).text = str
        view.setOnClickListener(clickListener)
        linearLayout.addView(view)
        return view
    }

    /**
     * Exibe ou oculta o loading da tela
     */

    private fun startLoading(visibility: Int = View.VISIBLE) {
        fastingChronometerView.findViewById<LinearLayout>(R.id.defaultChronometerLoading).visibility =
            visibility
    }

    /**
     * Exibe o timer em resposta
     */
    override fun setFastingTimer(realStartedAt: Long, progress: Long) {
        if (isAdded) {
            // Cancelled before building a new timer so two timers never update the same views.
            timerCountdown?.cancel()

            fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                .setFinishedStrokeColor(Color.rgb(255, 119, 105))
            fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                .setMax(getProtocolMilliseconds())

            // Example: a 960 minute protocol is 57,600,000 ms; with 60,000,000 ms of progress the
            // result is -2,400,000, so Long.MAX_VALUE is used and the countdown never finishes on
            // its own, it just keeps ticking to show time past the goal.
            val timeLeftInMillis = getProtocolMilliseconds() - progress
            if (timeLeftInMillis < 0) {
                timer(realStartedAt, progress, Long.MAX_VALUE)
            } else {
                timer(realStartedAt, progress, timeLeftInMillis)
            }

        }
    }

    /**
     * Cancela o timer da tela
     */

    override fun stopAllTimer() {
        if (isAdded) {

            timerCountdown?.cancel()

            fastingChronometerView.findViewById<FastingProgress>(R.id.eatingProgress)
                .setProgresToZero()
            fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).setMax(10)
            fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).setProgress(10)
            fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                .setTimer(HOUR_MIN_SEC_ZERO)
            FastingAlarm.setAlarmEnabled(false)
            startFastingBtn()
            fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).setExtraTime("")
            fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).setLabel("")
            fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                .setExtraTimeLabel("")
        }
    }

    /**
     * Unlike hideAllTexts, this keeps the next-fasting row visible and sets the title to the
     * not-in-fasting text.
     */
    override fun hideAllTextViews() {
        if (isAdded) {
            fastingChronometerView.findViewById<TextView>(R.id.fastingChronometerTitle).text =
                getString(R.string.not_in_fasting)
            fastingChronometerView.findViewById<LinearLayout>(R.id.nextFastingLayout).visibility =
                View.VISIBLE
            fastingChronometerView.findViewById<TextView>(R.id.textViewEndFasting).visibility =
                View.INVISIBLE
            fastingChronometerView.findViewById<TextView>(R.id.textViewstartFasting).visibility =
                View.INVISIBLE

            fastingChronometerView.findViewById<TextView>(R.id.dateStartFasting).visibility =
                View.GONE
            fastingChronometerView.findViewById<TextView>(R.id.dateEndFasting).visibility =
                View.GONE

            fastingChronometerView.findViewById<TextView>(R.id.editStartTimeText).visibility =
                View.GONE

        }
    }

    /**
     * The error is not shown here; it is posted on the default EventBus as a BusEvent carrying
     * DialogHelper's error code and the application's dialog error event name.
     */
    override fun displayApiError(th: Throwable) {
        if (isAdded) {
            EventBus.getDefault().post(
                BusEvent(
                    DialogHelper.errorCode(th),
                    ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME
                )
            )
        }
    }

    /**
     * Configura a interface do protocolo Free
     */
    private fun setFreeInterface() {
        fastingChronometerView.findViewById<Button>(R.id.startFasting).setOnClickListener {
            presenter.getFreeProtocol()
        }

        fastingChronometerView.findViewById<Button>(R.id.startFasting)
            .setBackgroundResource(R.drawable.fasting_btn)

        fastingChronometerView.findViewById<Button>(R.id.startFasting)
            .setTextColor(resources.getColor(R.color.white))
        fastingChronometerView.findViewById<Button>(R.id.startFasting).text =
            getString(R.string.start_fasting_mod)

        // The fasting arc is hidden and the eating arc shown, empty, out of 100.
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).visibility =
            View.INVISIBLE
        fastingChronometerView.findViewById<FastingProgress>(R.id.eatingProgress).visibility =
            View.VISIBLE
        fastingChronometerView.findViewById<FastingProgress>(R.id.eatingProgress).setMax(100L)
        fastingChronometerView.findViewById<FastingProgress>(R.id.eatingProgress)
            .setUnfinishedStrokeColor()
        fastingChronometerView.findViewById<FastingProgress>(R.id.eatingProgress).setProgress(0L)
        fastingChronometerView.findViewById<TextView>(R.id.fastingChronometerTitle).text =
            getString(R.string.no_fasting_journey)
        fastingChronometerView.findViewById<TextView>(R.id.protocolValue).text =
            getString(R.string.create_journey)

        hideAllTexts()
    }

    /**
     * Hides the date rows, the start time edit text and the next-fasting row, which is removed
     * from layout (GONE) here.
     */
    private fun hideAllTexts() {
        fastingChronometerView.findViewById<LinearLayout>(R.id.nextFastingLayout).visibility =
            View.GONE
        fastingChronometerView.findViewById<TextView>(R.id.textViewEndFasting).visibility =
            View.INVISIBLE
        fastingChronometerView.findViewById<TextView>(R.id.textViewstartFasting).visibility =
            View.INVISIBLE
        fastingChronometerView.findViewById<TextView>(R.id.dateStartFasting).visibility =
            View.GONE
        fastingChronometerView.findViewById<TextView>(R.id.dateEndFasting).visibility = View.GONE
        fastingChronometerView.findViewById<TextView>(R.id.editStartTimeText).visibility = View.GONE

    }

    /**
     * Fills the protocol title, blank when the tracking has none, and gates the protocol dialog
     * behind the subscription check.
     */
    private fun setValues() {
        fastingChronometerView.findViewById<TextView>(R.id.protocolValue).text =
            currentFastingObject.currentTracking.title ?: ""

        fastingChronometerView.findViewById<LinearLayout>(R.id.protocolLayout)
            .setOnClickListener {
                if (BillingManager.userIsSubscriber()) {
                    dialogShowProtocol()
                } else {
                    val bundle = Bundle().apply {
                        putString(
                            "PLG_PURCHASE_ORIGIN", "fasting_title_click"
                        )
                        putString(
                            "webViewUrl",
                            resources.getString(R.string.root_url) + "/subscription/fasting"
                        )
                    }
                    RouTN.route(
                        getAppCompatActivity(),
                        "subscribe",
                        bundle
                    )

                }
            }
    }

    /**
     * Exibe que o jejum foi resumido
     */
    override fun resumeFasting() {
        // Marks a running fast: the remaining-time label and the end-fasting button.
        if (isAdded) {
            fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                .setLabel(getString(R.string.time_remain))
            setStopFastingBtn()
        }
    }

    /**
     * Exibe que o jejum terminou
     */
    override fun setEndedLabels() {
        // Sets the goal-reached colour and labels; max is protocol ms plus 1 and progress is that
        // max plus 1, so progress is always above max, e.g. 960 minutes gives max 57,600,001 and
        // progress 57,600,002.
        if (isAdded) {
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setFinishedStrokeColor(Color.rgb(17, 135, 143))
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setMax(getProtocolMilliseconds() + 1)
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setProgress(fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).getMax() + 1)
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setFinished(true)
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setExtraTimeLabelText(getString(R.string.extra_time_label))
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setLabel(getString(R.string.fasting_goal_reached))
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setExtraTimeLabel("")
        }
    }

    /**
     * Reseta as Labels de Extra Time
     */
    override fun setNoFastingLabels() {
        // Restores the start button look and resets extra time and labels to the starting texts.
        if (isAdded) {
        fastingChronometerView.findViewById<Button>(R.id.startFasting)
            .setBackgroundResource(R.drawable.fasting_btn)
        fastingChronometerView.findViewById<Button>(R.id.startFasting)
            .setTextColor(resources.getColor(R.color.white))
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setExtraTimeLabel(getString(R.string.extra_time_label))
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .resetExtraTime()
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setLabel(getString(R.string.progrss_label_start))
        }
    }

    /**
     * Puts the arc back to zero out of the protocol length; this callback has no attachment check
     * and needs the loaded tracking for the maximum.
     */
    override fun setResumeLabels() {
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).setProgress(0L)
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setMax(getProtocolMilliseconds())

        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setExtraTime("")
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setLabel(getString(R.string.time_remain))
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setExtraTimeLabel(getString(R.string.extra_time_label))
    }

    /**
     * Switches to the remaining-time label and clears any extra-time text.
     */
    override fun setTimerLabels() {
        if (isAdded) {
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setLabel(getString(R.string.time_remain))
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).setExtraTime("")
        }
    }

    /**
     * Seta o botão de fim de jejum
     */
    override fun setShareButton() {
        // Turns the main button into a finish button that stops the notification service and opens
        // the share screen; unlike setStopFastingBtn it leaves the countdown running.
        if (isAdded) {
        fastingChronometerView.findViewById<Button>(R.id.startFasting).text =
            getString(R.string.finish_fasting)
        fastingChronometerView.findViewById<Button>(R.id.startFasting)
            .setBackgroundResource(R.drawable.fasting_btn)
        fastingChronometerView.findViewById<Button>(R.id.startFasting)
            .setTextColor(resources.getColor(R.color.white))
        fastingChronometerView.findViewById<Button>(R.id.startFasting).setOnClickListener {
            stopNotificationService()

            Analytics.customEvent("fasting_finish")

            // Share data: start time, now as the fasting time, title or blank, expected duration,
            // completed count or 0, and the card colour or "#FF7769" when none is given.
            ShareFastingActivity.open(
                context = getAppCompatActivity(),
                startTime = getStartedAt().timeInMillis,
                fastingTime = Calendar.getInstance().timeInMillis,
                title = currentFastingObject.currentTracking.title ?: "",
                protocol = currentFastingObject.currentTracking.expectedDuration,
                completedFasting = currentFastingObject.fastingCompleted ?: 0,
                cardColor = currentFastingObject.cardColor ?: "#FF7769"
            )
        }
        }
    }

    /**
     * Seta o estado inicial da tela anterior a check request de state
     */
    override fun setStartState(response: CurrentFastingResponse) {
        // Central entry after the current fasting loads: stores the response, shows the full
        // protocol length as the timer, fills values, records the status, then branches on the
        // period status; the loader is hidden only when attached.
        if (isAdded) {
        currentFastingObject = response

        currentPeriod = response.currentTracking.period

        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
            .setTimer("${getProtocol()}$MIN_SEC_ZERO")
        setValues()

        // Records "chronometer" as the protocol status through FastingPeriodShared.
        FastingPeriodShared.setProtocolStatus("chronometer")

        // Matched case-insensitively, so "FASTING" also counts as fasting; the second toLowerCase
        // yields the same string.
        when (currentPeriod.status.toLowerCase().toLowerCase()) {
            "fasting" -> {
                startNotificationService()
                // Elapsed whole minutes against the expected duration: started 1,020 minutes ago
                // on a 960 minute protocol means the goal is met and endFasting gets the elapsed
                // ms; at 900 minutes the fast resumes instead.
                if (getMinutesFromStart() >= currentFastingObject.currentTracking.expectedDuration) {

                    presenter.endFasting(getMillisecondsFromStart())
                    FastingStartUtil.removeFoodAlarms()
                } else {
                    presenter.resumeFasting(getMillisecondsFromStart())

                    fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                        ?.setFinished(false)
                    FastingStartUtil.removeFoodAlarms()
                }

            }
            else -> {
                // With no active fast, subscribers get presenter.stopFasting and others the free
                // interface; both branches stop the notification service and turn on suggestion
                // alarms.
                if (BillingManager.userIsSubscriber()) {

                        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                         ?.setFinished(false)
                    stopNotificationService()
                    presenter.stopFasting()
                        FastingStartUtil.setSuggestionAlarms(true)
                } else {

                    fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                         ?.setFinished(false)
                    stopNotificationService()
                    setFreeInterface()
                        FastingStartUtil.setSuggestionAlarms(true)
                }
            }
        }

        startLoading(View.GONE)
        }
    }

    /**
     * Falls back to the current moment when the period has no start, so elapsed time is then about
     * zero.
     */
    private fun getStartedAt(): Calendar {
        return if (currentPeriod.startedAt != null) {
            FastingSharedUtil.formatInstantToCalendar(((currentPeriod.startedAt)))
        } else Calendar.getInstance()
    }

    private fun getProtocol(): Long {
        return currentFastingObject.currentTracking.expectedDuration.toLong()
    }

    /**
     * Minutes to milliseconds, e.g. 960 gives 57,600,000.
     */
    private fun getProtocolMilliseconds(): Long {
        return getProtocol() * 60 * 1000
    }

    /**
     * Minutes to seconds, e.g. 960 gives 57,600.
     */
    private fun getProtocolSeconds(): Long {
        return getProtocol() * 60
    }

    /**
     * Wall-clock difference from the start; negative if the start lies after now.
     */
    fun getMillisecondsFromStart(): Long {
        val startedAt = getStartedAt()
        return Calendar.getInstance().timeInMillis - startedAt.timeInMillis
    }

    private fun getMinutesFromStart(): Long {
        // Integer division rounds down, e.g. 5,999,999 ms gives 99 minutes.
        return getMillisecondsFromStart() / 1000 / 60
    }

    /**
     * Formata segundos como HH:mm:ss, sem sinal negativo
     */
    private fun formatTime2(seconds: Long): String {
        val hours = String.format("%02d", seconds / 3600) + ":"
        val remaining = seconds % 3600
        val minutes = hours + String.format("%02d", remaining / 60) + ":"
        val secs = String.format("%02d", remaining % 60 * 1L)
        return (minutes + secs).replace("-", "")
    }

    /**
     * Seta o botão para encerrar o jejum em andamento
     */
    @SuppressLint("ResourceAsColor")
    override fun setStopFastingBtn() {
        // Turns the main button into an end button: it stops the notification service, cancels the
        // countdown and opens the share screen with the current fasting data.
        if (isAdded) {
            fastingChronometerView.findViewById<Button>(R.id.startFasting).text =
                getString(R.string.end_fasting_new)
            fastingChronometerView.findViewById<Button>(R.id.startFasting)
                .setBackgroundResource(R.drawable.btn_erase_fasting)
            fastingChronometerView.findViewById<Button>(R.id.startFasting)
                .setTextColor(resources.getColor(R.color.text_primary_fasting))

            fastingChronometerView.findViewById<Button>(R.id.startFasting).setOnClickListener {
                stopNotificationService()
                timerCountdown?.cancel()

                Analytics.customEvent("protocol_fasting_end")

                ShareFastingActivity.open(
                    context = getAppCompatActivity(),
                    startTime = getStartedAt().timeInMillis,
                    fastingTime = Calendar.getInstance().timeInMillis,
                    title = currentFastingObject.currentTracking.title ?: "",
                    protocol = currentFastingObject.currentTracking.expectedDuration,
                    completedFasting = currentFastingObject.fastingCompleted ?: 0,
                    cardColor = currentFastingObject.cardColor ?: "#FF7769"
                )
            }

        }
    }

    /**
     * Schedules the done alarm at start plus expected duration, only when that duration is
     * positive and the fragment is attached.
     */
    override fun setSharedAndAlarm() {
        if (isAdded) {
        if (currentFastingObject.currentTracking.expectedDuration > 0) {
            FastingUtils.setDoneFastingAlarm(getEndFastingDateHour().timeInMillis)
        }
        }
    }

    /**
     * Receives the offered durations in hours and opens the selection dialog when attached.
     */
    override fun setFreeProtocolDuration(periods: ArrayList<Int>) {
        if (isAdded) {
            freeProtocolDialog(periods)
        }
    }

    /**
     * Shows the active-fast details; title and protocol text depend on the subscription, and the
     * start date row becomes editable.
     */
    override fun showAllTexts() {
        if (isAdded) {
        fastingChronometerView.findViewById<TextView>(R.id.fastingChronometerTitle).text =
            if (BillingManager.userIsSubscriber()) getString(R.string.in_fasting) else getString(R.string.no_fasting_journey)

        fastingChronometerView.findViewById<TextView>(R.id.protocolValue).text =
            if (BillingManager.userIsSubscriber()) {
                currentFastingObject.currentTracking.title
            } else getString(R.string.create_journey)

        fastingChronometerView.findViewById<LinearLayout>(R.id.nextFastingLayout).visibility =
            View.INVISIBLE

        fastingChronometerView.findViewById<TextView>(R.id.dateStartFasting).visibility =
            View.VISIBLE
        fastingChronometerView.findViewById<TextView>(R.id.dateEndFasting).visibility = View.VISIBLE
        fastingChronometerView.findViewById<TextView>(R.id.textViewstartFasting).visibility =
            View.VISIBLE
        fastingChronometerView.findViewById<TextView>(R.id.textViewEndFasting).visibility =
            View.VISIBLE
        fastingChronometerView.findViewById<TextView>(R.id.editStartTimeText).visibility =
            View.VISIBLE

        fastingChronometerView.findViewById<LinearLayout>(R.id.dateStartLayout)
            .setOnClickListener {
                Analytics.customEvent("protocol_fasting_start_time_edit")
                val dialog = MaterialDialog(getAppCompatActivity())
                // Without a recorded start, the dialog is shown without a picker.
                if (currentPeriod.startedAt != null) {
                    dialog.dateTimePicker(
                        null,
                        null,
                        getStartedAt(),
                        false,
                        true
                    ) { _, dateTime ->
                        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                            // The picked moment is kept in milliseconds and handed to
                            // calendarToInstant through a UTC calendar.
                            timeInMillis = dateTime.timeInMillis
                        }.let { instant ->
                            presenter.changeStartDate(FastingPeriodShared.calendarToInstant(instant))
                        }
                    }
                }
                dialog.show()
            }

        // Start and end dates use the shared formatter, with each comma replaced by " •".
        fastingChronometerView.findViewById<TextView>(R.id.dateStartFasting).text = FastingSharedUtil.setNextFastingText(getStartedAt(), getAppCompatActivity()).replace(",", " •")

        fastingChronometerView.findViewById<TextView>(R.id.dateEndFasting).text = FastingSharedUtil.setNextFastingText(getEndFastingDateHour(), getAppCompatActivity()).replace(",", " •")

        }
    }

    /**
     * Same hiding as hideAllTexts, with the no-more-fasting title.
     */
    override fun hideAllTextViewsOnFinished() {
        if (isAdded) {
            fastingChronometerView.findViewById<TextView>(R.id.fastingChronometerTitle).text =
                getString(R.string.no_more_fasting)
            hideAllTexts()
        }
    }

    /**
     * Callback after tracking starts: the new state is stored before starting the fast and the
     * service, because startNotificationService reads start time and duration from it.
     */
    override fun trackingProtocols(data: CurrentFastingResponse) {
        if (isAdded) {
            currentFastingObject = data
            currentPeriod = data.currentTracking.period

            presenter.startFasting()
            startNotificationService()
        }
    }

    /**
     * Switches to the eating phase: cancels the countdown, empties the eating arc and its label,
     * schedules the next fasting alarm, shows the eating view and zeroes the fasting arc.
     */
    override fun stopTimerAndProgress() {
        if (isAdded) {
        timerCountdown?.cancel()
        fastingChronometerView.findViewById<FastingProgress>(R.id.eatingProgress)
            .setProgresToZero()
        fastingChronometerView.findViewById<FastingProgress>(R.id.eatingProgress).setLabel("")
        setNextFastingAlarm()
        eatingTimer()
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).setProgress(0L)
        }
    }

    /**
     * Only when the response has a next start and the user subscribes are the next-fasting text
     * and the pre-fasting alarm set.
     */
    private fun setNextFastingAlarm() {
        val shouldStart = currentFastingObject.nextFastingPeriod?.shouldStart

            if (shouldStart != null && BillingManager.userIsSubscriber()) {
                setNextFastingText(shouldStart)
                FastingUtils.setAlarmBeforeFasting(FastingSharedUtil.formatInstantToCalendar(((shouldStart))))
            }
    }

    /**
     * Starts no timer of its own: it styles and shows the eating arc, hides the fasting arc and
     * cancels any running countdown.
     */
    private fun eatingTimer() {
        fastingChronometerView.findViewById<FastingProgress>(R.id.eatingProgress)
            .setUnfinishedStrokeColor()
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).visibility =
            View.INVISIBLE
        fastingChronometerView.findViewById<FastingProgress>(R.id.eatingProgress).visibility =
            View.VISIBLE
        timerCountdown?.cancel()
    }

    private fun setNextFastingText(shouldStart: String) {
        val nextFasting =
                FastingSharedUtil.setNextFastingText(getAppCompatActivity(), shouldStart)

        fastingChronometerView.findViewById<TextView>(R.id.dateNextFasting).text =
            nextFasting.replace(",", " •")
    }

    /**
     * Start plus expected minutes, e.g. a start at 20:00 with 960 minutes ends at 12:00 the next
     * day; without a start, now is used, as in getStartedAt.
     */
    private fun getEndFastingDateHour(): Calendar {
        return if (currentPeriod.startedAt != null) {
            getStartedAt().apply {
                add(Calendar.MINUTE, currentFastingObject.currentTracking.expectedDuration)
            }
        } else {
            Calendar.getInstance().apply {
                add(Calendar.MINUTE, currentFastingObject.currentTracking.expectedDuration)
            }
        }
    }

    /**
     * Shows the fasting arc and starts a one-second countdown for timeLeftInMillis, replacing the
     * shared timer reference.
     */
    private fun timer(realStartedAt: Long, progress: Long, timeLeftInMillis: Long) {
        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress).visibility =
            View.VISIBLE
        fastingChronometerView.findViewById<FastingProgress>(R.id.eatingProgress).visibility =
            View.INVISIBLE

        timerCountdown =
            object : CountDownTimer(timeLeftInMillis, MILLISECONDS) {
                // Reached only when the time left was non-negative; it clears extra time and
                // reports the elapsed ms through endFasting.
                override fun onFinish() {
                    fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                        .setExtraTime("")
                    presenter.endFasting(getMillisecondsFromStart())
                }

                // Elapsed ms is progress plus wall-clock time since realStartedAt, so ticks stay
                // correct even if some are missed.
                override fun onTick(l: Long) {
                    val startTime = GregorianCalendar().timeInMillis
                    val progressCurrent = startTime - realStartedAt
                    // Example: 57,600 protocol seconds, progress 3,600,000 ms and 600,000 ms since
                    // realStartedAt give 4,200 s elapsed, so the timer shows "14:50:00" and extra
                    // time "01:10:00".
                    if (getProtocolSeconds() - (progress + (progressCurrent)) / MILLISECONDS >= 0) {
                        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                            .setTimer(
                                formatTime2(
                                    getProtocolSeconds() - (progress + (progressCurrent)) / MILLISECONDS
                                )
                            )
                        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                            .setExtraTime(
                                formatTime2((progress + (progressCurrent)) / MILLISECONDS)
                            )
                    } else {
                        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                            .setTimer(
                                formatTime2((progress + (progressCurrent)) / MILLISECONDS)
                            )
                        fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                            .setExtraTime("")
                    }
                    // Progress is in milliseconds, matching the arc maximum set in
                    // setFastingTimer.
                    fastingChronometerView.findViewById<FastingProgress>(R.id.arcProgress)
                        .setProgress(progress + (progressCurrent))
                }
            }.start()
    }

    /**
     * Seta o botão de início para iniciar o protocolo
     */

    override fun startFastingBtn() {
        // Restores the start button; a click sends a ProtocolTracking built from the current UTC
        // instant to the presenter.
        if (isAdded) {
        fastingChronometerView.findViewById<Button>(R.id.startFasting)
            .setBackgroundResource(R.drawable.fasting_btn)
        fastingChronometerView.findViewById<Button>(R.id.startFasting)
            .setTextColor(resources.getColor(R.color.fasting_white))
        fastingChronometerView.findViewById<Button>(R.id.startFasting).text =
            getString(R.string.start_fasting_mod)
        fastingChronometerView.findViewById<Button>(R.id.startFasting).setOnClickListener {
            Analytics.fastingEvents("all_fasting_start")
            presenter.trackingFasting(
                ProtocolTracking(FastingPeriodShared.calendarToInstant(
            Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        )))
        }
        }
    }

    /**
     * Incia o serviço de notificação no device
     */

    private fun startNotificationService() {
        // The service receives the start time in ms, the protocol length in seconds and the two
        // display texts.
        val intent = Intent(getAppCompatActivity(), FastingNotificationService::class.java).apply {
            putExtra(
                "FASTING_NOTIFICATION_INIT_TIME",
                getStartedAt().timeInMillis
            )
            putExtra("FASTING_PROTOCOL_SECONDS", getProtocolSeconds())
            putExtra(
                "FASTING_TIME_END_TEXT",
                getString(R.string.persistent_notification_end_text)
            )
            putExtra("FASTING_TIME_TITLE", getString(R.string.intermittent_fasting))
        }

        // From Android 8.0 a foreground service start is required when the app may be in the
        // background; the service must then promote itself with startForeground within the
        // platform's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireActivity().startForegroundService(intent)
        } else requireContext().startService(intent)
    }

    /**
     * Para o serviço de notificação no devide
     */
    private fun stopNotificationService() {
        // Stops the service through the same explicit component it was started with.
        val intent = Intent(getAppCompatActivity(), FastingNotificationService::class.java)
        getAppCompatActivity().stopService(intent)
    }

    override fun displayError(th: Throwable) {
    }

    /**
     * Casts the host to MainDrawerActivity, so hosting this fragment in any other activity throws
     * a ClassCastException.
     */
    private fun setupToolbar() {
        (activity as MainDrawerActivity).setToolbarTitle(getString(screenNameRes))
    }

}
