/*
 * Schedules, cancels and shows one reminder notification per meeting. The companion builds a
 * broadcast PendingIntent that targets this receiver, arms it with AlarmManager at the time the
 * meetings repository gives, and records in that repository whether the meeting's alarm is on.
 * When the alarm fires, onReceive reads the meeting id, asks the repository whether that meeting
 * is still enabled, and if so posts a notification that opens a deep link to the meeting. The
 * PendingIntent request code and the notification id are both ALARM_ID plus the meeting id, so
 * cancelNextAlarm and clearNotification reach exactly what setNextAlarm and showNotification
 * created.
 */
package br.com.valsatro.app.alarms

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.activity.meetings.MeetingsRepository
import br.com.valsatro.app.activity.meetings.MeetingsRepositoryImpl
import br.com.valsatro.app.model.Meeting
import java.util.GregorianCalendar

internal class MeetingAlarm : BroadcastReceiver() {

    companion object {

        private const val ALARM_DEFAULT_ENABLED = true

        private val ALARM_NOTIFICATION_TITLE = R.string.lowcarb_lives
        private val ALARM_NOTIFICATION_TEXT = R.string.next_class_is_about_to
        private val ALARM_NOTIFICATION_ACTION = R.string.alarm_open_diary_action

        private const val ALARM_URI = "meetings"
        private const val ALARM_ID = 115
        private const val ALARM_ENABLED_KEY = "meetingAlarmEnabled"
        private const val ALARM_ENABLED_TIME = "meetingAlarmTime"

        /**
         * Created once, the first time the companion is used, from the application context; every
         * companion method and onReceive read through this one instance.
         */
        private val meetingsRepository: MeetingsRepository =
            MeetingsRepositoryImpl.provideRepository(ValsaTroApplication.context)

        /**
         * Returns the PendingIntent to be dispatched
         */
        private fun getAlarmIntent(meeting: Meeting): PendingIntent {
            val intent =
                Intent(ValsaTroApplication.context, MeetingAlarm::class.java)
            // For meeting id 7 this extra and the request code below are both 122. PendingIntent
            // identity ignores extras, so the request code is what keeps each meeting's alarm
            // apart, while FLAG_UPDATE_CURRENT refreshes the extras when the same meeting is
            // rebuilt.
            intent.putExtra("id", ALARM_ID + meeting.id.toInt())
            intent.putExtra("meetingId", meeting.id)
            intent.putExtra("meetingTitle", meeting.title)

            // Gives a base such as "<scheme>://meetings", and showNotification appends "/" plus
            // the meeting id to it.
            intent.putExtra(
                "uri",
                "${ValsaTroApplication.context.getString(R.string.scheme)}://$ALARM_URI"
            )

            // FLAG_IMMUTABLE only exists from API 23, and newer platforms reject a PendingIntent
            // that states no mutability.
            return if (Build.VERSION.SDK_INT < 23) {
                PendingIntent.getBroadcast(
                    ValsaTroApplication.context,
                    ALARM_ID + meeting.id.toInt(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getBroadcast(
                    ValsaTroApplication.context,
                    ALARM_ID + meeting.id.toInt(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
        }

        /**
         * AlarmManager finds the alarm by PendingIntent equality, so a freshly built intent with
         * the same request code cancels the one setNextAlarm armed. Any exception here is caught
         * and ignored.
         */
        fun cancelNextAlarm(meeting: Meeting) {
            try {
                (ValsaTroApplication.context.getSystemService(
                    Context.ALARM_SERVICE
                ) as AlarmManager).cancel(
                    getAlarmIntent(meeting)
                )
            }
            catch (e: Exception) {}
        }

        fun clearNotification(meeting: Meeting) =
            (ValsaTroApplication.context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager).cancel(ALARM_ID + meeting.id.toInt())


        /**
         * Reads the meeting's checked state from the repository, and the non-null assertion throws
         * NullPointerException if the repository returns null.
         */
        fun getAlarmEnabled(meetingId: Long): Boolean =
            meetingsRepository.isMeetingChecked(meetingId)!!

        fun getAlarmMillis(meeting: Meeting): Long =
            meetingsRepository.getAlarmMillis(meeting)

        /**
         * Saving the alarm comes before storing its time. Neither branch arms or cancels
         * AlarmManager; that is left to setNextAlarm and cancelNextAlarm.
         */
        fun setAlarmEnabled(enabled: Boolean, meeting: Meeting) {
            if (enabled) {
                meetingsRepository.saveAlarmForMeeting(meeting)
                meetingsRepository.setAlarmTime(meeting)
            } else {
                meetingsRepository.deleteAlarmForMeeting(meeting)
            }
        }

        /**
         * The time comes straight from the repository and is not compared with the current time,
         * so an RTC time already in the past makes AlarmManager fire at once.
         */
        fun setNextAlarm(meeting: Meeting) {
            cancelNextAlarm(meeting)

            val alarmDate = GregorianCalendar()
            alarmDate.timeInMillis = getAlarmMillis(meeting)

            val am = ValsaTroApplication.context.getSystemService(
                Context.ALARM_SERVICE
            ) as AlarmManager

            // From API 23 setAndAllowWhileIdle lets the RTC_WAKEUP alarm go off during Doze; older
            // releases use plain set.
            if (Build.VERSION.SDK_INT > 22) {
                val pm = ValsaTroApplication.context.getSystemService(
                    Context.POWER_SERVICE
                ) as PowerManager
                // Idle mode is read when scheduling, not when the alarm fires.
                // setAndAllowWhileIdle is used in both cases, as the device may doze later.
                if (pm.isDeviceIdleMode) {
                    am.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, alarmDate.timeInMillis,
                        getAlarmIntent(meeting)
                    )
                } else {
                    am.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, alarmDate.timeInMillis,
                        getAlarmIntent(meeting)
                    )
                }
            } else {
                am.set(AlarmManager.RTC_WAKEUP, alarmDate.timeInMillis, getAlarmIntent(meeting))
            }
        }
    }

    protected fun showNotification(context: Context, intent: Intent) {
        val meetingTitle = intent.getStringExtra("meetingTitle")
        // onReceive has already returned when this extra is missing, so on that path the default
        // is never used.
        val meetingId = intent.getLongExtra("meetingId", 5)

        val title = context.getString(ALARM_NOTIFICATION_TITLE)
        // The meeting title is wrapped in double quotes before it fills the string resource's
        // format argument, so a title of Yoga is passed as "Yoga" with its quotes.
        val text = context.getString(ALARM_NOTIFICATION_TEXT, "\"$meetingTitle\"")

        Toast.makeText(context, title, Toast.LENGTH_SHORT).show()

        val color = ResourcesCompat.getColor(
            ValsaTroApplication.context.resources,
            R.color.my_primary,
             null
        )

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Name = appName
        val name: CharSequence =
            ValsaTroApplication.context.resources.getString(R.string.app_name)

        val builder = NotificationCompat.Builder(context, "12")
        builder
            .setSmallIcon(R.drawable.ic_launcher)
            .setOngoing(false).setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(text)
            .setColor(color)
            .setDefaults(Notification.DEFAULT_VIBRATE)

        // Channel "12" is also used by MenuAlarm, so both reminders share one set of user channel
        // settings; creating a channel that already exists does not reset those settings.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel("12", name, importance)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(true)
            builder.setChannelId("12")
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val resultIntent = Intent(Intent.ACTION_VIEW)
        // For meeting 7 this gives "<scheme>://meetings/7".
        resultIntent.data =
            Uri.parse(intent.getStringExtra("uri") + '/' + meetingId)
        // Every notification uses request code 0, but PendingIntent equality includes the data
        // URI, so each meeting's link stays distinct; FLAG_CANCEL_CURRENT replaces an earlier
        // intent that has the same URI.
        val resultPendingIntent: PendingIntent =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            } else {
                PendingIntent.getActivity(
                    context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
        builder.setContentIntent(resultPendingIntent)

        // The action button fires the same PendingIntent as tapping the notification body.
        builder.addAction(0, context.getString(ALARM_NOTIFICATION_ACTION), resultPendingIntent)
        // Uses ALARM_ID plus the meeting id, so each meeting keeps its own alert.
        notificationManager.notify(ALARM_ID + meetingId.toInt(), builder.build())
    }

    /**
     * The enabled flag is checked when the alarm fires, not when it is set, so a meeting turned
     * off after scheduling still gets no notification. A missing id falls back to -1 and is
     * rejected by the check below.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // If there is no meeting to show, return
        val meetingId = intent.getLongExtra("meetingId", -1)
        if (meetingId < 0)
            return

        // If the user has checked the alarm notification for the current meeting then show the alarm
        if (getAlarmEnabled(meetingId))
            showNotification(context, intent)
    }
}
