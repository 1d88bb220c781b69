/*
 * Runs a foreground service that keeps a notification counting down the time left in the current
 * fast. The intent given to onStartCommand supplies the fast's start time, goal length, title and
 * end text. A once-per-second timer reads those fields on every tick, so new values take effect at
 * the next tick. Once elapsed time passes the goal, the notification switches to a zero clock plus
 * the end text. onDestroy removes the foreground state, then stops the timer, then destroys the
 * notification.
 */
package br.com.valsatro.app.fasting.services

import android.app.Service
import android.content.Intent
import android.os.CountDownTimer
import android.os.IBinder
import br.com.valsatro.app.fasting.utils.FastingNotificationHelper
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.mvp.extensions.formatTime2
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class FastingNotificationService : Service() {

    private val TAG_AS = "FASTING_NOTIFICATION"

    private val isInitialized = AtomicBoolean(false)
    /**
     * Wall-clock milliseconds at which the fast began, read from the intent.
     */
    private var startTime: Long = 0
    /**
     * Added to elapsed time only for the goal check, not for the remaining time shown.
     */
    private var previousTime: Long = 0
    /**
     * Goal length in seconds. With the default of 0, any elapsed second counts as past the goal.
     */
    private var protocolSeconds: Long = 0
    private lateinit var notificationHelper: FastingNotificationHelper
    private var timerCountdown: CountDownTimer? = null
    private var text: String = "Você bateu a meta de jejum"
    private var title: String = "Jejum Intermitente"

    override fun onBind(intent: Intent?): IBinder? = null

    private fun setFinishNotification() {
        notificationHelper.updateNotification("00:00:00 - Clique para Finalizar")
    }

    private fun startUpdatingCallbackWithPosition() {
        notificationHelper.createNotification(MainDrawerActivity())
        startForeground(
            notificationHelper.id,
            notificationHelper.notification,
        )

        // A duration of Long.MAX_VALUE with a 1000 ms interval makes the timer tick every second
        // until it is cancelled, so onFinish is not reached in practice.
        timerCountdown =
            object : CountDownTimer(
                java.lang.Long.MAX_VALUE,
                1000,
            ) {
                override fun onFinish() {
                    setFinishNotification()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Example: a start at 10:00:00, a current time of 10:30:00 and a goal of 3600
                    // give currentTime 1,800,000 ms. Since 1800 ≤ 3600, the notification shows
                    // 1800 seconds remaining, formatted by formatTime2.
                    val currentTime = GregorianCalendar().timeInMillis - startTime
                    val totals = currentTime + previousTime
                    if ((totals / 1000) <= protocolSeconds) {
                        Timber.tag("NFCLOCK").d("onTick CERTU = ${(currentTime / 1000).formatTime2()}")
                        notificationHelper.updateNotification(
                            (protocolSeconds - currentTime / 1000).formatTime2(),
                            title,
                        )
                    } else {
                        Timber.tag("NFCLOCK").d("onTick ERRADU = ${(currentTime / 1000).formatTime2()}")
                        notificationHelper.updateNotification("00:00:00 - $text", title)
                    }
                }
            }.start()
    }

    private fun stopUpdatingCallbackWithPosition() {
        timerCountdown?.cancel()
    }

    override fun onCreate() {
        super.onCreate()
        if (!isInitialized.get()) {
            // The helper must exist before startUpdatingCallbackWithPosition, which creates the
            // notification and calls startForeground with it.
            notificationHelper = FastingNotificationHelper(this, title)
            startUpdatingCallbackWithPosition()
        }
    }

    override fun onDestroy() {
        // Runs before the timer is cancelled and the notification destroyed. Stopping the timer
        // before destroyNotification keeps a tick from updating a destroyed notification.
        stopForeground(true)
        isInitialized.set(false)
        stopUpdatingCallbackWithPosition()
        notificationHelper.destroyNotification()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any missing extra falls back to the default text, 0 or the default title. A null intent
        // yields the same defaults.
        text = intent?.getStringExtra(FASTING_TIME_END_TEXT)
            ?: "Você bateu a meta de jejum"
        startTime = intent?.getLongExtra(FASTING_NOTIFICATION_INIT_TIME, 0) ?: 0
        protocolSeconds = intent?.getLongExtra(FASTING_PROTOCOL_SECONDS, 0) ?: 0
        title = intent?.getStringExtra(FASTING_TIME_TITLE) ?: "Jejum Intermitente"
        Timber.tag(TAG_AS).d("startTime = $startTime -> ${Date(startTime)}")
        // Tells the system to restart the service and redeliver this intent if the process is
        // killed, which restores the start time and goal.
        return START_REDELIVER_INTENT
    }

    /**
     * Intent extra keys that callers use to pass values into onStartCommand.
     */
    companion object {
        const val FASTING_NOTIFICATION_INIT_TIME = "FASTING_NOTIFICATION_INIT_TIME"
        const val FASTING_PROTOCOL_SECONDS = "FASTING_PROTOCOL_SECONDS"
        const val FASTING_TIME_TITLE = "FASTING_TIME_TITLE"
        const val FASTING_TIME_END_TEXT = "FASTING_TIME_END_TEXT"
    }
}
