/*
 * Schedules a daily wake-up alarm for each meal and turns each delivered alarm into a notification
 * that opens the diary. Per-meal settings (enabled flag, hour, minute) live in the "appInfo"
 * shared preferences, under keys made of a prefix plus the meal code, and fall back to resource or
 * array defaults. Each setter writes its setting and then calls setNextAlarm, which cancels the
 * meal's pending broadcast and registers a new one for the next occurrence. When the broadcast
 * arrives, onReceive re-arms the alarm first and then, if the meal is enabled and the time check
 * passes, posts the notification.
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
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import java.util.Calendar
import kotlin.math.abs

/**
 * Receives the per-meal alarm broadcasts; the companion holds the scheduling and settings API used
 * elsewhere.
 */
class MealAlarm : BroadcastReceiver() {

    /**
     * A meal code is the index into the default arrays, the suffix of the preference keys, and the
     * offset added to ALARM_ID for request codes and notification ids.
     */
    enum class Meal(val mealCode: Int) {
        BREAKFAST(0),
        MORNING_SNACK(1),
        LUNCH(2),
        AFTERNOON_SNACK(3),
        DINNER(4),
        NIGHT_SNACK(5),
        PRE_TRAIN(6),
        POS_TRAIN(7);
    }

    companion object {
        /**
         * Path appended to the app scheme to form the diary link the notification opens.
         */
        private const val ALARM_URI = "diary"
        private const val ALARM_ID = 110
        private val ALARM_NOTIFICATION_ACTION = R.string.alarm_open_diary_action

        /**
         * Prefix of the enabled keys; for example, LUNCH is stored under "mealAlarmEnabled2".
         */
        val ALARM_ENABLED_KEY = "mealAlarmEnabled"
        private const val ALARM_ENABLED_HOUR =  "mealAlarmHour"
        private const val ALARM_ENABLED_MINUTE = "mealAlarmMinute"

        /**
         * Every call builds an equal intent with the same request code (ALARM_ID + meal, 110 to
         * 117), so cancelNextAlarm can match the alarm registered earlier and meals never collide;
         * FLAG_UPDATE_CURRENT refreshes the extras.
         */
        private fun getAlarmIntent(mealType: Int): PendingIntent {
            val intent = Intent(ValsaTroApplication.context, MealAlarm::class.java)
            intent.putExtra("id", ALARM_ID + mealType)
            intent.putExtra("meal", mealType)
            intent.putExtra("uri", ValsaTroApplication.context.getString(R.string.scheme)+"://"+ALARM_URI)
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(ValsaTroApplication.context, ALARM_ID + mealType, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                PendingIntent.getBroadcast(ValsaTroApplication.context, ALARM_ID + mealType, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        }

        /**
         * Cancels notification ids 110 through 117, the ids showNotification posts under; the
         * count comes from the size of the defaults array, which is 8.
         */
        fun clearNotification() {
            val alarmNumber = ALARM_DEFAULT_ENABLED.size
            for (i in 0 until alarmNumber) {
                val notificationManager =
                    ValsaTroApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager!!.cancel(ALARM_ID + i)
            }
        }

        /**
         * AlarmManager cancels by PendingIntent equality, which holds because getAlarmIntent
         * rebuilds the same intent and request code.
         */
        fun cancelNextAlarm(mealType: Int) {
            val am = ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            am!!.cancel(getAlarmIntent(mealType))
        }

        /**
         * Stores false for every meal and removes every pending broadcast; notifications already
         * shown stay visible.
         */
        fun disableAllAlarms() {
            val edit = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit();
            for (i in 0 until Meal.values().size) {
                edit.putBoolean("$ALARM_ENABLED_KEY$i", false)
                edit.commit()
                cancelNextAlarm(i)
            }
        }

        /**
         * Read from resources when the companion initialises; the order must follow the Meal
         * codes, because getAlarmEnabled indexes it by code.
         */
        private val ALARM_DEFAULT_ENABLED: BooleanArray = booleanArrayOf(
            ValsaTroApplication.context.resources.getBoolean(R.bool.cafe_alarm_default_enabled),
            ValsaTroApplication.context.resources.getBoolean(R.bool.morning_snack_alarm_default_enabled),
            ValsaTroApplication.context.resources.getBoolean(R.bool.lunch_alarm_default_enabled),
            ValsaTroApplication.context.resources.getBoolean(R.bool.afternoon_alarm_default_enabled),
            ValsaTroApplication.context.resources.getBoolean(R.bool.dinner_alarm_default_enabled),
            ValsaTroApplication.context.resources.getBoolean(R.bool.supper_alarm_default_enabled),
            ValsaTroApplication.context.resources.getBoolean(R.bool.pre_train_default_enabled),
            ValsaTroApplication.context.resources.getBoolean(R.bool.pos_train_default_enabled)
        )

        /**
         * A code outside 0..7 with no stored value throws ArrayIndexOutOfBoundsException when the
         * default is indexed.
         */
        fun getAlarmEnabled(mealType: Int): Boolean {
            return ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getBoolean("$ALARM_ENABLED_KEY$mealType", ALARM_DEFAULT_ENABLED[mealType])
        }

        /**
         * Default hour per meal code, in 24-hour form; LUNCH (2) defaults to 13 and PRE_TRAIN (6)
         * to 17.
         */
        val ALARM_DEFAULT_HOUR = intArrayOf(
            7, 10, 13, 16, 21, 23, 17, 19
        )

        fun getAlarmHour(mealType: Int): Int {
            return ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getInt("${ALARM_ENABLED_HOUR}$mealType", ALARM_DEFAULT_HOUR[mealType])
        }

        val ALARM_DEFAULT_MINUTE = intArrayOf(
            0, 0, 0, 0, 0, 0, 0,0
        )

        fun getAlarmMinute(mealType: Int): Int {
            return ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getInt("${ALARM_ENABLED_MINUTE}$mealType", ALARM_DEFAULT_MINUTE[mealType])
        }

        /**
         * Stores all three values and commits before setNextAlarm, which reads them back through
         * getAlarmHour and getAlarmMinute.
         */
        fun setAlarm(mealType: Int, enabled: Boolean, hour: Int, minute: Int) {
            val edit = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit();
            edit.putBoolean("$ALARM_ENABLED_KEY$mealType", enabled)
            edit.putInt("$ALARM_ENABLED_HOUR$mealType", hour)
            edit.putInt("$ALARM_ENABLED_MINUTE$mealType", minute)
            edit.commit()
            setNextAlarm(mealType)
        }

        fun setAlarmEnabled(mealType: Int, enabled: Boolean) {
            val edit = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit();
            edit.putBoolean("$ALARM_ENABLED_KEY$mealType", enabled)
            edit.commit()
            setNextAlarm(mealType)
        }

        fun setAlarmTime(mealType: Int, hour: Int, minute: Int) {
            val edit = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit();
            edit.putInt("$ALARM_ENABLED_HOUR$mealType", hour)
            edit.putInt("$ALARM_ENABLED_MINUTE$mealType", minute)
            edit.commit()
            setNextAlarm(mealType)
        }

        /**
         * Scheduling does not look at the enabled flag, so this arms every meal; onReceive checks
         * the flag when the broadcast arrives.
         */
        fun setAllNextAlarm() {
            for (i in ALARM_DEFAULT_ENABLED.indices) {
                setNextAlarm(i)
            }
        }

        /**
         * Cancelling first leaves at most one pending broadcast per meal.
         */
        fun setNextAlarm(mealType: Int) {
            cancelNextAlarm(mealType)

            // Now, truncated to the whole minute, for comparison with the meal time.
            val today = Calendar.getInstance()
            today.set(Calendar.SECOND, 0)
            today.set(Calendar.MILLISECOND, 0)

            val mealTime = Calendar.getInstance()
            mealTime.set(Calendar.HOUR_OF_DAY, getAlarmHour(mealType))
            mealTime.set(Calendar.MINUTE, getAlarmMinute(mealType))
            mealTime.set(Calendar.SECOND, 0)
            mealTime.set(Calendar.MILLISECOND, 0)

            var cal = mealTime
            // Moves the time forward by whole days until it is strictly after the current minute.
            // At 14:30:45, today becomes 14:30:00 and a 13:00 lunch moves to tomorrow. At
            // 13:00:30, the two times are equal, so lunch also moves to tomorrow.
            while (cal!!.before(today) || cal == today) {
                cal.add(Calendar.DATE, 1)
            }

            val am = ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

            if (Build.VERSION.SDK_INT > 22) {
                val powerManager =
                    ValsaTroApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager?
                if (!powerManager!!.isDeviceIdleMode) {
                    // From API 23, setAndAllowWhileIdle lets the RTC_WAKEUP broadcast fire during
                    // Doze; like set, its delivery time is not exact.
                    am!!.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.timeInMillis, getAlarmIntent(mealType))
                } else {
                    am!!.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.timeInMillis, getAlarmIntent(mealType))
                }

            } else {
                // Before API 23, there is no Doze, so plain set is used.
                am!!.set(AlarmManager.RTC_WAKEUP, cal!!.timeInMillis, getAlarmIntent(mealType))
            }
        }
    }

    /**
     * Codes outside the enum fall back to the last meal's title.
     */
    private fun notificationTitle(mealType: Int, context: Context): String {
        return when (mealType) {
            Meal.BREAKFAST.mealCode -> context.getString(R.string.Meal_0)
            Meal.MORNING_SNACK.mealCode -> context.getString(R.string.Meal_1)
            Meal.LUNCH.mealCode -> context.getString(R.string.Meal_2)
            Meal.AFTERNOON_SNACK.mealCode -> context.getString(R.string.Meal_3)
            Meal.DINNER.mealCode -> context.getString(R.string.Meal_4)
            Meal.NIGHT_SNACK.mealCode -> context.getString(R.string.Meal_5)
            Meal.PRE_TRAIN.mealCode -> context.getString(R.string.Meal_6)
            Meal.POS_TRAIN.mealCode -> context.getString(R.string.Meal_7)
            else -> context.getString(R.string.Meal_7)
        }
    }

    protected fun showNotification(context: Context, intent: Intent, mealType: Int) {

        val title = notificationTitle(mealType, context)
        // The body string is looked up by name, for example "meal_alarm_2" for lunch; if no
        // resource has that name, the identifier is 0 and getString throws.
        val text = context.getString(context.resources.getIdentifier("meal_alarm_$mealType", "string", context.packageName))

        val color = ResourcesCompat.getColor(ValsaTroApplication.context.resources, R.color.my_primary, null)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = ValsaTroApplication.context.resources.getString(R.string.app_name)
        val CHANNEL_ID = "12"

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setOngoing(false)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(text)
            .setColor(color)
            .setDefaults(Notification.DEFAULT_VIBRATE)

        // Channels exist only from API 26. Creating an existing channel again keeps the settings
        // the user has changed, so repeating this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(CHANNEL_ID, name, importance)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(true)

            builder.setChannelId(CHANNEL_ID)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val uri = Uri.parse("android.resource://" + context.packageName + "/raw/alarm")
        if (uri != null) {
            builder.setSound(uri)
        }

        val openIntent: PendingIntent?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val actionIntent = Intent(Intent.ACTION_VIEW)
            actionIntent.data = Uri.parse(intent.getStringExtra("uri"))
            openIntent = PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            builder.setContentIntent(openIntent)
        } else {
            val actionIntent = Intent(Intent.ACTION_VIEW)
            actionIntent.data = Uri.parse(intent.getStringExtra("uri"))
            openIntent = PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            builder.setContentIntent(openIntent)
        }

        // The action button reuses the content intent, so it opens the same diary link.
        builder.addAction(0, context.getString(ALARM_NOTIFICATION_ACTION), openIntent)
        // Using ALARM_ID + meal as the id gives each meal one notification slot, which a later
        // alarm for the same meal replaces.
        notificationManager.notify(ALARM_ID + mealType, builder.build())
    }

    override fun onReceive(context: Context, intent: Intent) {

        // Only broadcasts built by getAlarmIntent carry the "meal" extra; any other broadcast
        // reads -1 and is ignored.
        val mealType = intent.getIntExtra("meal", -1)
        if (mealType < 0) {
            return
        }

        // Re-arms before the enabled check, so the daily cycle continues even while the meal is
        // disabled.
        setNextAlarm(mealType)
        if (getAlarmEnabled(mealType)) {
            val now = Calendar.getInstance()
            // Only the hour and minute are set, so the date and seconds come from now. For a 13:00
            // lunch, a broadcast at 12:59:10 gives -60000 and notifies, while one at 12:58:30
            // gives exactly -120000 and does not. A 23:00 alarm delivered at 00:10 compares
            // against 23:00 of the new day and is skipped.
            val alarmTime = Calendar.getInstance()
            alarmTime.set(Calendar.HOUR_OF_DAY, getAlarmHour(mealType))
            alarmTime.set(Calendar.MINUTE, getAlarmMinute(mealType))

            // Only notify when the broadcast arrives no more than two minutes before the configured time
            if (now.timeInMillis - alarmTime.timeInMillis > -120_000) {
                showNotification(context, intent, mealType)
            }
        }
    }
}
