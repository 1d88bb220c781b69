/*
 * Schedules and shows a repeating reminder to drink water. The reminder repeats at a set interval
 * between a start time and an end time of day. The companion keeps the settings in the appInfo
 * SharedPreferences, and each setter saves its values and then calls setNextAlarm. setNextAlarm
 * cancels the pending broadcast and arms one wakeup alarm for the next slot. When that broadcast
 * arrives, onReceive first arms the following slot and then posts the notification only if the
 * reminder is enabled. The broadcast and the notification both use ALARM_ID, so one pending alarm
 * and at most one reminder exist at a time.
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
import java.util.Random

/**
 * Receives the broadcast that getAlarmIntent builds, whose target is this class.
 */
class WaterAlarm : BroadcastReceiver() {

    /**
     * Builds a reminder with a randomly picked description and a tap action that opens the day's
     * water list through the app's own URI scheme.
     */
    private fun showNotifications(context: Context, intent: Intent) {
        val title: String = context.getString(ALARM_NOTIFICATION_TITLE)
        // nextInt(5) yields 0 to 4, so water_alarm_desc needs at least five entries, and entries
        // after the fifth are never chosen.
        val random = Random().nextInt(5)
        val stringArray: Array<out String> =
            context.resources.getStringArray(R.array.water_alarm_desc)
        val text: String = stringArray[random]

        Toast.makeText(context, title, Toast.LENGTH_SHORT).show()

        val color = ResourcesCompat.getColor(
            ValsaTroApplication.context.resources, R.color.my_primary, null
        )
        val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = ValsaTroApplication.context.resources.getString(R.string.app_name)
        // Channel id "12" is the same one WeighingAlarm uses, so both reminders share one channel.
        val mBuilder = NotificationCompat.Builder(context, "12")
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
            .setOngoing(false)
            .setAutoCancel(true)
            .setContentTitle(title).setContentText(text)
            .setColor(color).setDefaults(Notification.DEFAULT_VIBRATE)

        // Notification channels exist only from Android O. Creating one with an id that already
        // exists adds no second channel, so repeating this on each delivery does not pile them up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("12", name, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(true)
            mBuilder.setChannelId("12")
            mNotifyMgr.createNotificationChannel(notificationChannel)
        }

        val newIntent = Intent(Intent.ACTION_VIEW)
        // The date in the link is taken at delivery, so it names the day the reminder is shown.
        newIntent.data = Uri.parse(
            context.getString(R.string.scheme) + "://water/list/" + TNUtil.dateFormatToParam(Date())
        )
        // FLAG_IMMUTABLE exists only from Android M, hence the split. FLAG_CANCEL_CURRENT drops an
        // earlier PendingIntent for an equal intent (same link) before making the new one.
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

        // The action reuses the tap intent, so tapping the body and tapping the button open the
        // same list.
        mBuilder.addAction(
            0, context.getString(R.string.alarm_open_diary_action), contentIntent
        )

        val alarmNotification = mBuilder.build()

        // The id is ALARM_ID, because clearNotification cancels by ALARM_ID. A repeat notify with
        // this id replaces the earlier reminder instead of adding a second one.
        mNotifyMgr.notify(ALARM_ID, alarmNotification)
    }

    /**
     * Rescheduling runs before the enabled check, so the chain of broadcasts continues while
     * disabled, and only the notification depends on the flag.
     */
    override fun onReceive(context: Context, intent: Intent) {
        setNextAlarm()
        if (getAlarmEnabled()) showNotifications(context, intent)
    }

    companion object {
        /**
         * All keys live in the shared appInfo preferences file, which WeighingAlarm also uses with
         * its own keys.
         */
        private const val ALARM_ENABLED_KEY = "waterAlarmEnabled"
        private const val ALARM_START_HOUR_KEY = "waterAlarmStartHour"
        private const val ALARM_START_MINUTE_KEY = "waterAlarmStartMinute"
        private const val ALARM_END_HOUR_KEY = "waterAlarmEndHour"
        private const val ALARM_END_MINUTE_KEY = "waterAlarmEndMinute"
        private const val ALARM_INTERVAL_HOUR_KEY = "waterAlarmIntervalHour"
        private const val ALARM_INTERVAL_MINUTE_KEY = "waterAlarmIntervalMinute"
        /**
         * Serves as both the broadcast request code and the notification id.
         */
        private const val ALARM_ID = 103

        /**
         * Until the user saves other values, these defaults give hourly reminders from 07:00 to
         * 23:00.
         */
        private const val ALARM_START_DEFAULT_HOUR = 7
        private const val ALARM_START_DEFAULT_MINUTE = 0
        private const val ALARM_END_DEFAULT_HOUR = 23
        private const val ALARM_END_DEFAULT_MINUTE = 0
        private const val ALARM_INTERVAL_DEFAULT_HOUR = 1
        private const val ALARM_INTERVAL_DEFAULT_MINUTE = 0
        /**
         * Read once, when the companion is first loaded, so ValsaTroApplication.context must
         * already be set by then.
         */
        private val ALARM_DEFAULT_ENABLED =
            ValsaTroApplication.context.resources.getBoolean(R.bool.water_alarm_default_enabled)

        private val ALARM_NOTIFICATION_TITLE = R.string.diet_alarm_water_title
        private val ALARM_NOTIFICATION_ACTION = R.string.alarm_open_diary_action


        fun getAlarmEnabled(): Boolean {
            // Mode 0 is Context.MODE_PRIVATE; each accessor here opens the same appInfo file.
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getBoolean(ALARM_ENABLED_KEY, ALARM_DEFAULT_ENABLED)
        }

        /**
         * apply writes to disk later but updates the in-memory values at once, so the setNextAlarm
         * call right after already reads the new flag. Disabling still reschedules, and onReceive
         * then skips the notification.
         */
        fun setAlarmEnabled(enabled: Boolean) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putBoolean(ALARM_ENABLED_KEY, enabled)
            e.apply()
            setNextAlarm()
        }

        fun getAlarmIntervalHour(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_INTERVAL_HOUR_KEY, ALARM_INTERVAL_DEFAULT_HOUR)
        }

        fun getAlarmIntervalMinute(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_INTERVAL_MINUTE_KEY, ALARM_INTERVAL_DEFAULT_MINUTE)
        }

        /**
         * If both parts are zero, setNextAlarm skips the stepping and targets the next start time.
         */
        fun setAlarmIntervalTime(hour: Int, minute: Int) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putInt(ALARM_INTERVAL_HOUR_KEY, hour)
            e.putInt(ALARM_INTERVAL_MINUTE_KEY, minute)
            e.apply()
            setNextAlarm()
        }

        fun getAlarmStartHour(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_START_HOUR_KEY, ALARM_START_DEFAULT_HOUR)
        }

        fun getAlarmStartMinute(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_START_MINUTE_KEY, ALARM_START_DEFAULT_MINUTE)
        }

        fun setAlarmStartTime(hour: Int, minute: Int) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putInt(ALARM_START_HOUR_KEY, hour)
            e.putInt(ALARM_START_MINUTE_KEY, minute)
            e.apply()
            setNextAlarm()
        }

        fun getAlarmEndHour(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_END_HOUR_KEY, ALARM_END_DEFAULT_HOUR)
        }

        fun getAlarmEndMinute(): Int {
            val sp = ValsaTroApplication.context.getSharedPreferences("appInfo", 0)
            return sp.getInt(ALARM_END_MINUTE_KEY, ALARM_END_DEFAULT_MINUTE)
        }

        fun setAlarmEndTime(hour: Int, minute: Int) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putInt(ALARM_END_HOUR_KEY, hour)
            e.putInt(ALARM_END_MINUTE_KEY, minute)
            e.apply()
            setNextAlarm()
        }

        /**
         * Saves every setting in one edit, so setNextAlarm sees them together, and then
         * reschedules once.
         */
        fun setAlarm(
            enabled: Boolean,
            hourStart: Int,
            minuteStart: Int,
            hourEnd: Int,
            minuteEnd: Int,
            hourInterval: Int,
            minuteInterval: Int
        ) {
            val e = ValsaTroApplication.context.getSharedPreferences("appInfo", 0).edit()
            e.putBoolean(ALARM_ENABLED_KEY, enabled)
            e.putInt(ALARM_START_HOUR_KEY, hourStart)
            e.putInt(ALARM_START_MINUTE_KEY, minuteStart)
            e.putInt(ALARM_END_HOUR_KEY, hourEnd)
            e.putInt(ALARM_END_MINUTE_KEY, minuteEnd)
            e.putInt(ALARM_INTERVAL_HOUR_KEY, hourInterval)
            e.putInt(ALARM_INTERVAL_MINUTE_KEY, minuteInterval)
            e.apply()
            setNextAlarm()
        }

        /**
         * Each call builds an equal intent for the same class with the same request code, so it
         * yields the PendingIntent the system already holds. cancelNextAlarm relies on that match.
         * Extras do not count toward it, and FLAG_UPDATE_CURRENT swaps in the fresh extras.
         */
        private fun getAlarmIntent(): PendingIntent {
            val broadcastIntent = Intent(ValsaTroApplication.context, WaterAlarm::class.java)
            broadcastIntent.putExtra("id", ALARM_ID)
            // Dated when the alarm is scheduled, so showNotifications does not read it and dates
            // its link at delivery instead.
            broadcastIntent.putExtra(
                "uri", ValsaTroApplication.context.getString(R.string.scheme) + "://water/list/" + TNUtil.dateFormatToParam((Date()))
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

        /**
         * Cancels the broadcast that getAlarmIntent matches; nothing stays pending until
         * setNextAlarm arms a new one.
         */
        fun cancelNextAlarm() {
            val alarmManager =
                ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = getAlarmIntent()
            alarmManager.cancel(intent)
        }

        /**
         * Removes a shown reminder, since showNotifications posts under the same ALARM_ID.
         */
        fun clearNotification() {
            val mNotifyMgr =
                ValsaTroApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotifyMgr.cancel(ALARM_ID)
        }

        /**
         * Starts at today's start time and steps by the interval until the slot is after now,
         * without passing the end time. For example, with start 07:00, end 23:00, a 1 h interval
         * and now 09:30, the slots 07:00, 08:00 and 09:00 are not after now, so the alarm goes to
         * 10:00. At 23:30 the steps reach 00:00 of the next day, which is past the end, so the
         * alarm moves to tomorrow 07:00.
         */
        fun setNextAlarm() {
            cancelNextAlarm()

            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, getAlarmStartHour())
            cal.set(Calendar.MINUTE, getAlarmStartMinute())
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)

            if (getAlarmIntervalHour() > 0 || getAlarmIntervalMinute() > 0) {
                val now = Calendar.getInstance()
                // Seconds and milliseconds are zeroed on both sides so the equality test compares
                // to the minute; a slot equal to now counts as already passed.
                now.set(Calendar.SECOND, 0)
                now.set(Calendar.MILLISECOND, 0)
                val calEnd = Calendar.getInstance()
                calEnd.set(Calendar.HOUR_OF_DAY, getAlarmEndHour())
                calEnd.set(Calendar.MINUTE, getAlarmEndMinute())
                calEnd.set(Calendar.SECOND, 0)
                calEnd.set(Calendar.MILLISECOND, 0)

                // The end time is inclusive. At 22:30 with a 1 h interval, the step from 22:00
                // lands on 23:00, which equals calEnd, and is kept.
                while ((cal.before(now) || cal == now) && (cal.before(calEnd) || cal == calEnd)) {
                    cal.add(Calendar.HOUR_OF_DAY, getAlarmIntervalHour())
                    cal.add(Calendar.MINUTE, getAlarmIntervalMinute())
                }

                // Past the end time: move to the start time of the next day
                if (!cal.before(calEnd) && cal != calEnd) {
                    // Counting the extra day from calEnd instead of cal keeps the date right when
                    // the last step already crossed midnight.
                    cal.timeInMillis = calEnd.timeInMillis
                    cal.add(Calendar.DAY_OF_MONTH, 1)
                    cal.set(Calendar.HOUR_OF_DAY, getAlarmStartHour())
                    cal.set(Calendar.MINUTE, getAlarmStartMinute())
                    cal.set(Calendar.SECOND, 0)
                    cal.set(Calendar.MILLISECOND, 0)
                }
            } else if (!cal.after(Calendar.getInstance())) {
                cal.add(Calendar.DAY_OF_MONTH, 1)
            }

            val am = ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = getAlarmIntent()
            // setAndAllowWhileIdle exists from SDK 23 and can fire while the device is idle; older
            // versions use plain set. RTC_WAKEUP takes wall-clock time and wakes the device.
            if (Build.VERSION.SDK_INT > 22) {
                val pm =
                    ValsaTroApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager

                if (!pm.isDeviceIdleMode) {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.timeInMillis, intent)
                } else {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.timeInMillis, intent)
                }
            } else {
                am.set(AlarmManager.RTC_WAKEUP, cal.timeInMillis, intent)
            }
        }
    }
}
