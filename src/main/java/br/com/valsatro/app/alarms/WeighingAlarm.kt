/*
 * Schedules and shows a weekly reminder to weigh in on one weekday at a set hour and minute. The
 * companion keeps the enabled flag, time and weekday in the appInfo SharedPreferences.
 * setNextAlarm cancels the pending broadcast and arms a wakeup alarm for the next matching day and
 * time. On delivery, onReceive arms the next week's alarm first and posts the notification only
 * when enabled. Only setAlarm reschedules after saving. The single-value setters only store, so
 * the pending alarm keeps its time until setNextAlarm is called.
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
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import java.util.Calendar

class WeighingAlarm : BroadcastReceiver() {

    companion object {
        /**
         * Read once, when the companion is first loaded, so ValsaTroApplication.context must
         * already be set by then.
         */
        private val ALARM_DEFAULT_ENABLED =
            ValsaTroApplication.context.resources.getBoolean(R.bool.weight_alarm_default_enabled)
        private const val ALARM_DEFAULT_HOUR: Int = 18
        private const val ALARM_DEFAULT_MINUTE: Int = 30
        /**
         * Compared with Calendar.DAY_OF_WEEK, where 1 is Sunday, so 4 is Wednesday.
         */
        private const val ALARM_DEFAULT_WEEKDAY: Int = 4
        private const val ALARM_URI: String = "weight"

        /**
         * Request code of the broadcast and id of the notification, so clearNotification removes
         * what showWeighingNotification posts.
         */
        private const val ALARM_ID = 111
        private const val ALARM_ENABLED_KEY = "weighingAlarmEnabled"
        private const val ALARM_ENABLED_HOUR = "weighingAlarmHour"
        private const val ALARM_ENABLED_MINUTE = "weighingAlarmMinute"
        private const val ALARM_ENABLED_WEEKDAY = "weighingAlarmWeekday"

        private val ALARM_NOTIFICATION_TITLE = R.string.weighing
        private val ALARM_NOTIFICATION_TEXT = R.string.lets_weight
        private val ALARM_NOTIFICATION_ACTION = R.string.alarm_open_diary_action

        /**
         * commit writes synchronously. No reschedule follows, so a pending alarm still fires, and
         * onReceive then skips the notification.
         */
        fun setAlarmEnabled(enabled: Boolean) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putBoolean(ALARM_ENABLED_KEY, enabled)
            e.commit()
        }

        fun getAlarmWeekday(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_ENABLED_WEEKDAY, ALARM_DEFAULT_WEEKDAY)
        }

        /**
         * Expects a Calendar day number, from 1 (Sunday) to 7 (Saturday).
         */
        fun setAlarmWeekday(weekday: Int) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putInt(ALARM_ENABLED_WEEKDAY, weekday)
            e.commit()
        }

        fun getAlarmEnabled(): Boolean {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getBoolean(ALARM_ENABLED_KEY, ALARM_DEFAULT_ENABLED)
        }

        fun getAlarmHour(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_ENABLED_HOUR, ALARM_DEFAULT_HOUR)
        }

        fun getAlarmMinute(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_ENABLED_MINUTE, ALARM_DEFAULT_MINUTE)
        }

        fun setAlarmTime(hour: Int, minute: Int) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putInt(ALARM_ENABLED_HOUR, hour)
            e.putInt(ALARM_ENABLED_MINUTE, minute)
            e.commit()
        }

        /**
         * Saves all four values in one synchronous commit and then reschedules.
         */
        fun setAlarm(enabled: Boolean, hour: Int, minute: Int, weekday: Int) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putBoolean(ALARM_ENABLED_KEY, enabled)
            e.putInt(ALARM_ENABLED_HOUR, hour)
            e.putInt(ALARM_ENABLED_MINUTE, minute)
            e.putInt(ALARM_ENABLED_WEEKDAY, weekday)
            e.commit()
            setNextAlarm()
        }

        /**
         * Each call yields the same PendingIntent, matched by class and request code with extras
         * ignored, so cancelNextAlarm finds the armed alarm. FLAG_UPDATE_CURRENT refreshes the
         * extras.
         */
        private fun getAlarmIntent(): PendingIntent {
            val broadcastIntent =
                Intent(ValsaTroApplication.context, WeighingAlarm::class.java)
            broadcastIntent.putExtra("id", ALARM_ID)
            broadcastIntent.putExtra(
                "uri", ValsaTroApplication.context.getString(R.string.scheme) + "://" + ALARM_URI
            )

            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) PendingIntent.getBroadcast(
                ValsaTroApplication.context,
                ALARM_ID,
                broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            else PendingIntent.getBroadcast(
                ValsaTroApplication.context,
                ALARM_ID,
                broadcastIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        fun cancelNextAlarm() {
            val alarmManager =
                ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = getAlarmIntent()
            alarmManager.cancel(intent)
        }

        fun clearNotification() {
            val mNotifyMgr =
                ValsaTroApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotifyMgr.cancel(ALARM_ID)
        }

        fun setNextAlarm() {
            cancelNextAlarm()

            // Seconds are zeroed so that a slot equal to now counts as passed.
            val now = Calendar.getInstance()
            now.set(Calendar.SECOND, 0)
            now.set(Calendar.MILLISECOND, 0)

            val nextCal = Calendar.getInstance()
            nextCal.set(Calendar.HOUR_OF_DAY, getAlarmHour())
            nextCal.set(Calendar.MINUTE, getAlarmMinute())
            nextCal.set(Calendar.SECOND, 0)
            nextCal.set(Calendar.MILLISECOND, 0)

            // Moves today's date at the saved time forward to the saved weekday. With weekday 4:
            // on a Friday (6) it adds 4 - 6 + 7 = 5 days; on a Monday (2) it adds 2. On a
            // Wednesday it stays today if the time is still ahead, otherwise it adds 7.
            if (nextCal.get(Calendar.DAY_OF_WEEK) < getAlarmWeekday()) nextCal.add(
                Calendar.DAY_OF_MONTH,
                getAlarmWeekday() - nextCal.get(Calendar.DAY_OF_WEEK)
            )
            else if (nextCal.get(Calendar.DAY_OF_WEEK) > getAlarmWeekday()) nextCal.add(
                Calendar.DAY_OF_MONTH,
                getAlarmWeekday() - nextCal.get(Calendar.DAY_OF_WEEK) + 7
            )
            else if (!nextCal.after(now)) nextCal.add(Calendar.DAY_OF_MONTH, 7)

            val am =
                ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = getAlarmIntent()

            // setAndAllowWhileIdle exists from SDK 23 and can fire while the device is idle; older
            // versions fall back to set.
            if (Build.VERSION.SDK_INT > 22) {
                val pm =
                    ValsaTroApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager
                if (!pm.isDeviceIdleMode) am.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, nextCal.timeInMillis, intent
                )
                else am.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, nextCal.timeInMillis, intent
                )
            } else {
                am.set(AlarmManager.RTC_WAKEUP, nextCal.timeInMillis, intent)
            }
            Log.d("TN-Alarm", "next: ${nextCal.time}")
        }

    }

    /**
     * The tap link comes from the uri extra that getAlarmIntent puts on the broadcast, so this
     * relies on the broadcast having been built there.
     */
    protected fun showWeighingNotification(context: Context, intent: Intent) {
        val title = context.getString(ALARM_NOTIFICATION_TITLE)
        val text = context.getString(ALARM_NOTIFICATION_TEXT)

        Toast.makeText(context, title, Toast.LENGTH_SHORT).show()

        val color = ResourcesCompat.getColor(
            ValsaTroApplication.context.resources, R.color.my_primary, null
        )
        val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = ValsaTroApplication.context.resources.getString(R.string.app_name)
        // Channel "12" is shared with WaterAlarm's reminders.
        val mBuilder = NotificationCompat.Builder(context, "12")
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
            .setOngoing(false)
            .setAutoCancel(true)
            .setContentTitle(title).setContentText(text)
            .setColor(color).setDefaults(Notification.DEFAULT_VIBRATE)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("12", name, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(true)
            mBuilder.setChannelId("12")
            mNotifyMgr.createNotificationChannel(notificationChannel)
        }

        val newIntent = Intent(Intent.ACTION_VIEW)
        newIntent.data = Uri.parse(intent.getStringExtra("uri"))
        // Request code 0 matches WaterAlarm's tap intent, but the data differs, so the two
        // PendingIntents do not replace each other.
        val contentIntent: PendingIntent =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) PendingIntent.getActivity(
                context, 0, newIntent, PendingIntent.FLAG_CANCEL_CURRENT
            ) else PendingIntent.getActivity(
                context,
                0,
                newIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
            )
        mBuilder.setContentIntent(contentIntent)

        mBuilder.addAction(
            0, context.getString(ALARM_NOTIFICATION_ACTION), contentIntent
        )

        val alarmNotification = mBuilder.build()

        // Posting under ALARM_ID replaces an earlier weighing reminder instead of adding a second
        // one.
        mNotifyMgr.notify(ALARM_ID, alarmNotification)
    }

    /**
     * Reschedules before the enabled check, so the weekly chain continues while disabled, and only
     * the notification depends on the flag.
     */
    override fun onReceive(context: Context, intent: Intent) {
        setNextAlarm()
        if (getAlarmEnabled()) showWeighingNotification(context, intent)
    }
}
