/*
 * Runs a daily reminder at an hour and minute kept in the "appInfo" shared preferences.
 * setNextAlarm works out the next occurrence strictly after the current minute and arms a one-shot
 * alarm. onReceive re-arms for the following day before it decides whether to show anything, so
 * the daily chain continues even when the notification is held back. A notification appears only
 * for subscribers whose setting is enabled, whose locale is "pt" or "es", and where the
 * feature_alarm_menu resource is true. The fixed ALARM_ID serves as both request code and
 * notification id, so there is at most one pending alarm and one visible notification.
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
import br.com.valsatro.app.util.BillingManager
import java.util.Calendar

class MenuAlarm : BroadcastReceiver() {

    companion object {
        /**
         * With nothing stored, the reminder is enabled for 08:00.
         */
        private const val ALARM_DEFAULT_MINUTE  = 0
        private const val ALARM_DEFAULT_ENABLED = true
        private const val ALARM_DEFAULT_HOUR = 8

        private val ALARM_NOTIFICATION_TITLE = R.string.alarm_menu_title
        private val ALARM_NOTIFICATION_TEXT = R.string.alarm_menu_text
        private val ALARM_NOTIFICATION_ACTION = R.string.alarm_menu_action

        private const val ALARM_URI = "suggestions"
        private const val ALARM_ID = 105
        private const val ALARM_ENABLED_KEY = "menuAlarmEnabled"
        private const val ALARM_ENABLED_HOUR = "menuAlarmHour"
        private const val ALARM_ENABLED_MINUTE = "menuAlarmMinute"

        /**
         * Returns the PendingIntent to be dispatched
         */
        private fun getAlarmIntent(): PendingIntent {
            val intent = Intent(ValsaTroApplication.context, MenuAlarm::class.java)
            intent.putExtra("id", ALARM_ID)
            intent.putExtra("uri", "${ValsaTroApplication.context.getString(R.string.scheme)}://$ALARM_URI")

            return if (Build.VERSION.SDK_INT < 23) {
                PendingIntent.getBroadcast(ValsaTroApplication.context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                PendingIntent.getBroadcast(ValsaTroApplication.context, ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        }

        /**
         * Removes the pending alarm but leaves any notification already shown; clearNotification
         * handles that.
         */
        fun cancelNextAlarm() {
            val appContext = ValsaTroApplication.context

            val am = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            am.cancel(getAlarmIntent())
        }

        fun clearNotification() {
            val appContext = ValsaTroApplication.context

            val notificationManager =
                appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(ALARM_ID)
        }

        /**
         * Each getter reads "appInfo" fresh, so values committed by the setters are seen by the
         * next setNextAlarm.
         */
        fun getAlarmEnabled(): Boolean =
            ValsaTroApplication.context
                .getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .getBoolean(ALARM_ENABLED_KEY, ALARM_DEFAULT_ENABLED)

        fun getAlarmHour(): Int =
            ValsaTroApplication.context
                .getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .getInt(ALARM_ENABLED_HOUR, ALARM_DEFAULT_HOUR)

        fun getAlarmMinute(): Int =
            ValsaTroApplication.context
                .getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .getInt(ALARM_ENABLED_MINUTE, ALARM_DEFAULT_MINUTE)

        /**
         * Writes all three values in one synchronous commit and ignores its result. It does not
         * reschedule, so the caller must call setNextAlarm for a new time to take effect.
         */
        fun setAlarm(enabled: Boolean, hour: Int, minute: Int) {
            val editor = ValsaTroApplication.context
                .getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .edit()

            editor.putBoolean(ALARM_ENABLED_KEY, enabled)
            editor.putInt(ALARM_ENABLED_HOUR,   hour)
            editor.putInt(ALARM_ENABLED_MINUTE, minute)
            editor.commit()
        }

        fun setAlarmEnabled(enabled: Boolean) {
            val editor = ValsaTroApplication.context
                .getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .edit()

            editor.putBoolean(ALARM_ENABLED_KEY, enabled)
            editor.commit()
        }

        fun setAlarmTime(hour: Int, minute: Int) {
            val editor = ValsaTroApplication.context
                .getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                .edit()

            editor.putInt(ALARM_ENABLED_HOUR,   hour)
            editor.putInt(ALARM_ENABLED_MINUTE, minute)
            editor.commit()
        }

        fun setNextAlarm() {
            val appContext = ValsaTroApplication.context

            cancelNextAlarm()

            // Seconds and milliseconds are zeroed so that the comparison below works at minute
            // precision.
            val now: Calendar = Calendar.getInstance()
            now[Calendar.SECOND] = 0
            now[Calendar.MILLISECOND] = 0;

            val alarmDate: Calendar = Calendar.getInstance()
            // Calendar is lenient by default, so values out of range roll over; an hour of 25
            // becomes 01:00 on the next day.
            alarmDate[Calendar.HOUR_OF_DAY] = getAlarmHour()
            alarmDate[Calendar.MINUTE]      = getAlarmMinute()
            alarmDate[Calendar.SECOND]      = 0
            alarmDate[Calendar.MILLISECOND] = 0

            var alarmSet = false
            // If now is 09:30 and the alarm is 08:00, today's 08:00 is in the past, so one day is
            // added and the alarm is set for 08:00 tomorrow. When the alarm fires at 08:00:05, now
            // truncates to 08:00:00 and equals the alarm time, so it moves to tomorrow instead of
            // firing again at once.
            while (!alarmSet) {
                if (alarmDate.before(now) || alarmDate == now) {
                    alarmDate.add(Calendar.DATE, 1)
                } else {
                    alarmSet = true
                    val am = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                    // From API 23 setAndAllowWhileIdle lets the alarm go off in Doze. It fires
                    // once, so onReceive has to re-arm it every day.
                    if (Build.VERSION.SDK_INT > 22) {
                        val pm = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
                        if (pm.isDeviceIdleMode) {
                            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmDate.timeInMillis, getAlarmIntent())
                        } else {
                            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmDate.timeInMillis, getAlarmIntent())
                        }
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, alarmDate.timeInMillis, getAlarmIntent())
                    }
                }
            }
        }
    }

    protected fun showNotification(context: Context, intent: Intent) {
        val title = context.getString(ALARM_NOTIFICATION_TITLE)
        // This text takes no format argument, unlike the meeting reminder.
        val text = context.getString(ALARM_NOTIFICATION_TEXT)

        Toast.makeText(context, title, Toast.LENGTH_SHORT).show()

        val color = ResourcesCompat.getColor(ValsaTroApplication.context.resources, R.color.my_primary, null)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Name = appName
        val name: CharSequence = ValsaTroApplication.context.resources.getString(R.string.app_name)

        // Channel "12" is shared with MeetingAlarm, so both reminders obey the same user channel
        // settings.
        val builder = NotificationCompat.Builder(context, "12")
        builder
            .setSmallIcon(R.drawable.ic_launcher)
            .setOngoing(false).setAutoCancel(true)
            .setContentTitle( title )
            .setContentText( text )
            .setColor(color)
            .setDefaults(Notification.DEFAULT_VIBRATE)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel("12", name, importance)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(true)
            builder.setChannelId("12")
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val resultIntent = Intent(Intent.ACTION_VIEW)
        // Opens "<scheme>://suggestions". It shares request code 0 with meeting notifications but
        // has a different data URI, so their PendingIntents stay separate.
        resultIntent.data = Uri.parse(intent.getStringExtra("uri"))
        val resultPendingIntent: PendingIntent =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            } else {
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        builder.setContentIntent(resultPendingIntent)

        builder.addAction(0, context.getString(ALARM_NOTIFICATION_ACTION), resultPendingIntent)
        // The fixed id replaces the previous day's notification instead of stacking a new one.
        notificationManager.notify(ALARM_ID, builder.build())
    }

    /**
     * Re-arming runs before every check, so unsubscribed or disabled users still get the next
     * day's alarm scheduled, and turning the setting back on needs no extra call.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Prepare next set
        setNextAlarm()

        // If the user has checked the alarm notification then show the alarm
        if (BillingManager.userIsSubscriber())
        {
            // All three conditions must hold: the stored setting, a locale of exactly "pt" or
            // "es", and the feature_alarm_menu boolean resource.
            if (getAlarmEnabled()
                && (ValsaTroApplication.getLocale() == "pt" || ValsaTroApplication.getLocale() == "es")
                && context.resources.getBoolean(R.bool.feature_alarm_menu)
            ) {
                showNotification(context, intent)
            }
        }
    }
}
