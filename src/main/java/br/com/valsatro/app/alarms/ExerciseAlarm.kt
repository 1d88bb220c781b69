/*
 * Schedules a daily exercise reminder through AlarmManager and shows a notification when the
 * broadcast arrives. The enabled flag, hour and minute live in the appInfo preferences, with
 * defaults from a resource flag and 18:00. setNextAlarm cancels the pending broadcast and sets one
 * for the next occurrence of that time. onReceive calls it first, so each delivery schedules the
 * next one even when the reminder is off. The notification and its single action open the diary's
 * exercises for the day it is shown.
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
import br.com.valsatro.app.util.TNUtil
import java.util.Calendar
import java.util.Date

/**
 * Daily exercise reminder. Like WaterAlarm, each delivery schedules the next one before deciding
 * whether to notify; the notification opens the day's exercises in the diary.
 */
class ExerciseAlarm : BroadcastReceiver() {

    companion object {
        /**
         * Read once, when the companion is set up, so ValsaTroApplication.context must be ready by
         * then.
         */
        private val ALARM_DEFAULT_ENABLED =
            ValsaTroApplication.context.resources.getBoolean(R.bool.exercise_alarm_default_enabled)
        /**
         * With nothing stored, the alarm time is 18:00.
         */
        private const val ALARM_DEFAULT_HOUR: Int = 18
        private const val ALARM_DEFAULT_MINUTE: Int = 0

        /** Broadcast request code and notification id, apart from the other alarms' ids. */
        private const val ALARM_ID = 107
        private const val ALARM_ENABLED_KEY = "exerciseAlarmEnabled"
        private const val ALARM_HOUR_KEY = "exerciseAlarmHour"
        private const val ALARM_MINUTE_KEY = "exerciseAlarmMinute"

        private val ALARM_NOTIFICATION_TITLE = R.string.exercise_alarm_title
        private val ALARM_NOTIFICATION_TEXT = R.string.exercise_alarm_text
        private val ALARM_NOTIFICATION_ACTION = R.string.alarm_open_diary_action

        /**
         * Mode 0 is MODE_PRIVATE; every accessor here uses the same appInfo file.
         */
        fun getAlarmEnabled(): Boolean {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getBoolean(ALARM_ENABLED_KEY, ALARM_DEFAULT_ENABLED)
        }

        /**
         * commit writes before returning. Nothing is rescheduled here, while setAlarm does
         * reschedule.
         */
        fun setAlarmEnabled(enabled: Boolean) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putBoolean(ALARM_ENABLED_KEY, enabled)
            e.commit()
        }

        fun getAlarmHour(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_HOUR_KEY, ALARM_DEFAULT_HOUR)
        }

        fun getAlarmMinute(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_MINUTE_KEY, ALARM_DEFAULT_MINUTE)
        }

        /** Takes effect once setNextAlarm runs. */
        fun setAlarmTime(hour: Int, minute: Int) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putInt(ALARM_HOUR_KEY, hour)
            e.putInt(ALARM_MINUTE_KEY, minute)
            e.commit()
        }

        /**
         * Stores all three values, then reschedules. A disabled alarm is still scheduled;
         * onReceive only skips its notification.
         */
        fun setAlarm(enabled: Boolean, hour: Int, minute: Int) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putBoolean(ALARM_ENABLED_KEY, enabled)
            e.putInt(ALARM_HOUR_KEY, hour)
            e.putInt(ALARM_MINUTE_KEY, minute)
            e.commit()
            setNextAlarm()
        }

        /**
         * The same request code and component give back the same PendingIntent, since extras do
         * not count for matching; this lets cancel find the one set earlier. FLAG_UPDATE_CURRENT
         * replaces its extras, so the uri carries the date of the latest call.
         */
        private fun getAlarmIntent(): PendingIntent {
            val broadcastIntent = Intent(ValsaTroApplication.context, ExerciseAlarm::class.java)
            broadcastIntent.putExtra("id", ALARM_ID)
            broadcastIntent.putExtra(
                "uri", ValsaTroApplication.context.getString(R.string.scheme) + "://diary/" +
                    TNUtil.dateFormatToParam(Date()) + "/exercises"
            )
            // FLAG_IMMUTABLE exists from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
            val flags = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            return PendingIntent.getBroadcast(ValsaTroApplication.context, ALARM_ID, broadcastIntent, flags)
        }

        @JvmStatic
        fun cancelNextAlarm() {
            val alarmManager =
                ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(getAlarmIntent())
        }

        @JvmStatic
        fun clearNotification() {
            val mNotifyMgr =
                ValsaTroApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotifyMgr.cancel(ALARM_ID)
        }

        /** Today at the alarm time, or tomorrow when that minute has passed. */
        @JvmStatic
        fun setNextAlarm() {
            // Cancelling first leaves at most one pending broadcast.
            cancelNextAlarm()

            // Seconds are cut from now, so an alarm at the current minute counts as passed. At
            // 18:00:30 with an 18:00 alarm, both read 18:00:00 and the alarm moves to tomorrow; at
            // 17:59 it stays today.
            val now = Calendar.getInstance()
            now.set(Calendar.SECOND, 0)
            now.set(Calendar.MILLISECOND, 0)

            val nextCal = Calendar.getInstance()
            nextCal.set(Calendar.HOUR_OF_DAY, getAlarmHour())
            nextCal.set(Calendar.MINUTE, getAlarmMinute())
            nextCal.set(Calendar.SECOND, 0)
            nextCal.set(Calendar.MILLISECOND, 0)
            // Adding to DAY_OF_MONTH rolls into the next month or year when needed.
            if (!nextCal.after(now)) nextCal.add(Calendar.DAY_OF_MONTH, 1)

            val am = ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = getAlarmIntent()
            // Above API 22 the alarm may also fire while the device is idle; older versions use
            // set.
            if (Build.VERSION.SDK_INT > 22) {
                val pm = ValsaTroApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager
                if (!pm.isDeviceIdleMode) am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextCal.timeInMillis, intent)
                else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextCal.timeInMillis, intent)
            } else {
                am.set(AlarmManager.RTC_WAKEUP, nextCal.timeInMillis, intent)
            }
        }
    }

    private fun showExerciseNotification(context: Context, intent: Intent) {
        val title = context.getString(ALARM_NOTIFICATION_TITLE)
        val text = context.getString(ALARM_NOTIFICATION_TEXT)

        // The title also shows as a short toast when the reminder fires.
        Toast.makeText(context, title, Toast.LENGTH_SHORT).show()

        val color = ResourcesCompat.getColor(ValsaTroApplication.context.resources, R.color.my_primary, null)
        val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = ValsaTroApplication.context.resources.getString(R.string.app_name)
        // Builder and channel use the same id, and the ids must match for the channel to apply
        // from API 26 on.
        val mBuilder = NotificationCompat.Builder(context, "12")
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
            .setOngoing(false)
            .setAutoCancel(true)
            .setContentTitle(title).setContentText(text)
            .setColor(color).setDefaults(Notification.DEFAULT_VIBRATE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every notification is allowed; an existing channel keeps the
            // user's settings.
            val notificationChannel = NotificationChannel("12", name, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(true)
            mBuilder.setChannelId("12")
            mNotifyMgr.createNotificationChannel(notificationChannel)
        }

        val newIntent = Intent(Intent.ACTION_VIEW)
        newIntent.data = Uri.parse(
            context.getString(R.string.scheme) + "://diary/" +
                TNUtil.dateFormatToParam(Date()) + "/exercises"
        )
        // FLAG_CANCEL_CURRENT drops an earlier intent with request code 0, so the link always
        // carries the date the notification was shown.
        val flags = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) PendingIntent.FLAG_CANCEL_CURRENT
        else PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        val contentIntent = PendingIntent.getActivity(context, 0, newIntent, flags)
        mBuilder.setContentIntent(contentIntent)
        // The action button and a tap on the notification fire the same intent.
        mBuilder.addAction(0, context.getString(ALARM_NOTIFICATION_ACTION), contentIntent)

        // Posting under ALARM_ID replaces a previous reminder still on screen; clearNotification
        // removes it by the same id.
        mNotifyMgr.notify(ALARM_ID, mBuilder.build())
    }

    /**
     * Reschedules before anything else, so the daily chain survives a disabled reminder; the
     * enabled flag only decides whether to notify.
     */
    override fun onReceive(context: Context, intent: Intent) {
        setNextAlarm()
        if (getAlarmEnabled()) showExerciseNotification(context, intent)
    }
}
