/*
 * Schedules a recurring hand-washing reminder with AlarmManager and posts a notification each time
 * it fires. The schedule (enabled flag, start, end and interval times) lives in the "appInfo"
 * SharedPreferences and is read afresh through the companion getters. Every setter writes its
 * values, then calls setNextAlarm, which cancels the pending broadcast and works out the next
 * trigger time from those values. When the alarm fires, onReceive first schedules the following
 * alarm and then shows the notification only if the flag is on. The notification's tap opens the
 * deep link carried in the broadcast's "uri" extra. ValsaTroApplication.context must be set before
 * the companion object is first used.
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

import java.util.Calendar
import java.util.Random

/**
 * Receiver targeted by alarmIntent; each broadcast it gets from AlarmManager keeps the alarm chain
 * going.
 */
class WashHandsAlarm : BroadcastReceiver() {

    companion object {
        /**
         * Used as the broadcast's request code, its "id" extra and the notification id, so
         * clearNotification removes exactly the notification that showNotifications posts.
         */
        private const val ALARM_ID = 113
        private val ALARM_NOTIFICATION_ACTION = R.string.alarm_open_diary_action

        /**
         * Keys in the "appInfo" preferences, shared by the getters below and the setters that
         * write them.
         */
        private const val ALARM_ENABLED_KEY = "washHandsAlarmEnabled"
        private const val ALARM_START_HOUR_KEY = "washHandsAlarmStartHour"
        private const val ALARM_START_MINUTE_KEY = "washHandsAlarmStartMinute"
        private const val ALARM_INTERVAL_HOUR_KEY = "washHandsAlarmIntervalHour"
        private const val ALARM_INTERVAL_MINUTE_KEY = "washHandsAlarmIntervalMinute"
        private const val ALARM_END_HOUR_KEY = "washHandsAlarmEndHour"
        private const val ALARM_END_MINUTE_KEY = "washHandsAlarmEndMinute"

        /**
         * Read when the companion object is first loaded, so ValsaTroApplication.context must
         * already be set by then.
         */
        private val ALARM_DEFAULT_ENABLED =
                ValsaTroApplication.context.resources.getBoolean(R.bool.wash_hands_alarm_default_enabled)
        /**
         * Defaults used when a key has never been written: from 08:00 every hour until 23:00.
         */
        private const val ALARM_START_DEFAULT_HOUR = 8
        private const val ALARM_START_DEFAULT_MINUTE = 0
        private const val ALARM_INTERVAL_DEFAULT_HOUR = 1
        private const val ALARM_INTERVAL_DEFAULT_MINUTE = 0
        private const val ALARM_END_DEFAULT_HOUR = 23
        private const val ALARM_END_DEFAULT_MINUTE = 0

        /**
         * Rebuilt on every access, but the same component and request code make it match the
         * earlier PendingIntent, since extras are not part of matching; that is how
         * cancelNextAlarm can cancel what setNextAlarm scheduled.
         */
        private val alarmIntent: PendingIntent
            get() {
                val my_intent = Intent(ValsaTroApplication.context, WashHandsAlarm::class.java)

                my_intent.putExtra("id", ALARM_ID)
                // Deep link read back in showNotifications to open the diary when the notification
                // is tapped.
                my_intent.putExtra("uri", ValsaTroApplication.context.getString(R.string.scheme) + "://diary")
                // FLAG_IMMUTABLE only exists from API 23, so older devices get FLAG_UPDATE_CURRENT
                // alone.
                return if (Build.VERSION.SDK_INT < 23) {
                    PendingIntent.getBroadcast(ValsaTroApplication.context, ALARM_ID, my_intent,
                            PendingIntent.FLAG_UPDATE_CURRENT)
                } else {
                    PendingIntent.getBroadcast(ValsaTroApplication.context, ALARM_ID, my_intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }
            }

        /**
         * Each getter reads the preference on every call with no caching, so a value stored with
         * apply() is seen at once by setNextAlarm.
         */
        val alarmEnabled: Boolean
            get() = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                    .getBoolean(ALARM_ENABLED_KEY, ALARM_DEFAULT_ENABLED)

        val alarmStartHour: Int
            get() = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                    .getInt(ALARM_START_HOUR_KEY, ALARM_START_DEFAULT_HOUR)

        val alarmStartMinute: Int
            get() = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                    .getInt(ALARM_START_MINUTE_KEY, ALARM_START_DEFAULT_MINUTE)

        val alarmIntervalHour: Int
            get() = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                    .getInt(ALARM_INTERVAL_HOUR_KEY, ALARM_INTERVAL_DEFAULT_HOUR)

        val alarmIntervalMinute: Int
            get() = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                    .getInt(ALARM_INTERVAL_MINUTE_KEY, ALARM_INTERVAL_DEFAULT_MINUTE)

        val alarmEndHour: Int
            get() = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                    .getInt(ALARM_END_HOUR_KEY, ALARM_END_DEFAULT_HOUR)

        val alarmEndMinute: Int
            get() = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
                    .getInt(ALARM_END_MINUTE_KEY, ALARM_END_DEFAULT_MINUTE)

        fun cancelNextAlarm() {
            val alarm_manager = ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarm_manager.cancel(alarmIntent)
        }

        fun clearNotification() {
            val notification_manager =
                    ValsaTroApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notification_manager.cancel(ALARM_ID)
        }

        /**
         * All seven values go into one editor and are applied together, so setNextAlarm never sees
         * a half-updated schedule.
         */
        fun setAlarm(enabled: Boolean, hourStart: Int, minuteStart: Int, hourEnd: Int, minuteEnd: Int, hourInterval: Int, minuteInterval: Int) {
            val editor = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit()
            editor.putBoolean(ALARM_ENABLED_KEY, enabled)
            editor.putInt(ALARM_START_HOUR_KEY, hourStart)
            editor.putInt(ALARM_START_MINUTE_KEY, minuteStart)
            editor.putInt(ALARM_END_HOUR_KEY, hourEnd)
            editor.putInt(ALARM_END_MINUTE_KEY, minuteEnd)
            editor.putInt(ALARM_INTERVAL_HOUR_KEY, hourInterval)
            editor.putInt(ALARM_INTERVAL_MINUTE_KEY, minuteInterval)
            editor.apply()

            setNextAlarm()
        }

        /**
         * This and the following setters change only part of the schedule; the other values keep
         * their stored or default settings.
         */
        fun setAlarmEnabled(enabled: Boolean) {
            val editor = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit()
            editor.putBoolean(ALARM_ENABLED_KEY, enabled)
            editor.apply()

            setNextAlarm()
        }

        fun setAlarmStartTime(hour: Int, minute: Int) {
            val editor = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit()
            editor.putInt(ALARM_START_HOUR_KEY, hour)
            editor.putInt(ALARM_START_MINUTE_KEY, minute)
            editor.apply()

            setNextAlarm()
        }

        fun setAlarmEndTime(hour: Int, minute: Int) {
            val editor = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit()
            editor.putInt(ALARM_END_HOUR_KEY, hour)
            editor.putInt(ALARM_END_MINUTE_KEY, minute)
            editor.apply()

            setNextAlarm()
        }

        fun setAlarmIntervalTime(hour: Int, minute: Int) {
            val editor = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit()
            editor.putInt(ALARM_INTERVAL_HOUR_KEY, hour)
            editor.putInt(ALARM_INTERVAL_MINUTE_KEY, minute)
            editor.apply()

            setNextAlarm()
        }

        /**
         * Always cancels and reschedules, even when disabled; the enabled flag is only checked in
         * onReceive, so the chain of alarms keeps running either way. With a zero interval the
         * step-forward loop is skipped and the alarm is set for the start time, moved to tomorrow
         * if that time has already passed.
         */
        fun setNextAlarm() {
            // Removes any pending alarm before the new trigger time is set.
            cancelNextAlarm()

            // The search starts at today's start time, with seconds cleared so times can be
            // compared to the minute.
            val next_alarm: Calendar = Calendar.getInstance()
            next_alarm.set(Calendar.HOUR_OF_DAY, alarmStartHour)
            next_alarm.set(Calendar.MINUTE, alarmStartMinute)
            next_alarm.set(Calendar.SECOND, 0)
            next_alarm.set(Calendar.MILLISECOND, 0)

            /* if interval is not 0 */
            if ((alarmIntervalHour > 0) || (alarmIntervalMinute > 0)) {

                /* Current time, truncated to the minute */
                val now = Calendar.getInstance()
                // Now is cut to the minute so that, when the alarm fires at 11:00:02, the 11:00
                // slot counts as equal to now and the loop moves past it instead of scheduling the
                // same minute again.
                now.set(Calendar.SECOND, 0)
                now.set(Calendar.MILLISECOND, 0)

                val end = Calendar.getInstance()
                end.set(Calendar.HOUR_OF_DAY, alarmEndHour)
                end.set(Calendar.MINUTE, alarmEndMinute)
                end.set(Calendar.SECOND, 0)
                end.set(Calendar.MILLISECOND, 0)

                /* Step forward by the interval until past now or past the end time */
                while ((next_alarm.before(now) || next_alarm == now) && (next_alarm.before(end) || next_alarm == end)) {
                    // Example with start 08:00, interval 1h, end 22:30 and now 10:30: the loop
                    // steps 08:00, 09:00, 10:00 to 11:00, which is after now, so 11:00 is
                    // scheduled.
                    next_alarm.add(Calendar.HOUR_OF_DAY, alarmIntervalHour)
                    next_alarm.add(Calendar.MINUTE, alarmIntervalMinute)
                }

                /* Past the end time: schedule for tomorrow's start time */
                if (!(next_alarm.before(end) || next_alarm == end)) {
                    // With the same settings and now 22:40, the loop stops at 23:00, which is past
                    // 22:30, so the alarm moves to tomorrow at 08:00.
                    next_alarm.add(Calendar.DATE, 1)
                    next_alarm.set(Calendar.HOUR_OF_DAY, alarmStartHour)
                    next_alarm.set(Calendar.MINUTE, alarmStartMinute)
                    next_alarm.set(Calendar.SECOND, 0)
                    next_alarm.set(Calendar.MILLISECOND, 0)
                }
            } else if (!next_alarm.after(Calendar.getInstance())) {
                // With a zero interval there is one alarm a day at the start time, moved to
                // tomorrow once that time is no longer in the future.
                next_alarm.add(Calendar.DATE, 1)
            }

            /* Set new next alarm */
            val alarm_manager = ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // From API 23 setAndAllowWhileIdle lets the alarm fire while the device is in Doze.
            // Earlier versions use plain set with RTC_WAKEUP.
            if (Build.VERSION.SDK_INT > 22) {
                val powerMgr: PowerManager = ValsaTroApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager

                if (!powerMgr.isDeviceIdleMode) {
                    alarm_manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next_alarm.timeInMillis, alarmIntent)
                } else {
                    alarm_manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next_alarm.timeInMillis, alarmIntent)
                }
            } else {
                alarm_manager.set(AlarmManager.RTC_WAKEUP, next_alarm.timeInMillis, alarmIntent)
            }
        }
    }

    /**
     * Picks a random title and description pair, shows a short toast, and posts the notification
     * whose tap opens the diary link.
     */
    private fun showNotifications(context: Context, intent: Intent) {
        /* Get a notification title and description */
        val r = Random()

        val title_array: Array<String> = context.resources.getStringArray(R.array.wash_hands_alarm_title)
        val desc_array: Array<String> = context.resources.getStringArray(R.array.wash_hands_alarm_desc)

        // The index is 0 to 3 and is used for both arrays so title and description stay paired;
        // each array needs at least four entries or get throws.
        val index = r.nextInt(4)

        val title: String = title_array.get(index)
        val desc: String = desc_array.get(index)

        Toast.makeText(context, R.string.wash_hands, Toast.LENGTH_SHORT).show()

        /* Notification color */

        val app_color = ResourcesCompat.getColor(ValsaTroApplication.context.resources, R.color.my_primary, null)

        /* Notification */

        val notification_manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = ValsaTroApplication.context.resources.getString(R.string.app_name)

        // Channel id "12" must match the channel created below for the notification to show on API
        // 26 and above.
        val builder = NotificationCompat.Builder(context, "12")
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(desc)
                .setColor(app_color)
                .setDefaults(Notification.DEFAULT_VIBRATE)

        /* How to build channel if necessary */

        if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel("12", name, NotificationManager.IMPORTANCE_DEFAULT)

            channel.enableLights(false)
            channel.enableVibration(true)
            builder.setChannelId("12")

            // Calling this on every alarm is allowed; an existing channel keeps the settings the
            // user chose.
            notification_manager.createNotificationChannel(channel)
        }

        /* how to open app when notification is pressed */

        val open_intent = Intent(Intent.ACTION_VIEW)
        // The "uri" extra comes from alarmIntent, so a broadcast without it gives a null string
        // here.
        open_intent.data = Uri.parse(intent.getStringExtra("uri"))

        var pending: PendingIntent

        if (Build.VERSION.SDK_INT < 23) {
            // FLAG_CANCEL_CURRENT replaces the PendingIntent left by the previous notification,
            // since both use request code 0 and the same intent.
            pending = PendingIntent.getActivity(context, 0, open_intent, PendingIntent.FLAG_CANCEL_CURRENT)
        } else {
            pending = PendingIntent.getActivity(context, 0, open_intent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        builder.setContentIntent(pending)
        // The action button reuses the tap intent, so both open the same diary link.
        builder.addAction(0, context.getString(R.string.alarm_open_diary_action), pending)

        /* Finally trigger notification */

        notification_manager.notify(ALARM_ID, builder.build())
    }

    /**
     * Reschedules before checking the flag, so the alarm keeps firing even while disabled and only
     * the notification is skipped.
     */
    override fun onReceive(context: Context, intent: Intent) {
        setNextAlarm()

        if (alarmEnabled) {
            /* show notifications */
            showNotifications(context, intent)
        }
    }
}
