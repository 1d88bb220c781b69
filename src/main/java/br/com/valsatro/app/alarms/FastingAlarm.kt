/*
 * Schedules and shows intermittent-fasting notifications through a single AlarmManager broadcast
 * aimed back at this receiver. The companion keeps three values in the "appInfo" shared
 * preferences: the enabled flag, the trigger time and the stage name. setNextAlarm arms the
 * broadcast from the stored time, and onReceive later reads the stored stage to pick the
 * notification text. When the stage is the one-hour reminder, the receiver stores a time one hour
 * later and re-arms with START_FASTING. Callers must store a time with setAlarm before calling
 * setNextAlarm.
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
import java.util.Random

class FastingAlarm : BroadcastReceiver() {
    companion object {
        private const val ALARM_DEFAULT_ENABLED = true
        private const val ALARM_URI = "fasting_timer"
        private const val ALARM_ID = 112
        private const val BEFORE_ALARM_ID = 116
        private const val START_ALARM_ID = 117
        val START_FASTING = "startFasting"
        val ONE_HOUR_BEFORE = "oneHourBeforeFasting"
        val FASTING_DONE = "fastingDone"
        private const val ALARM_NAME = "alarmName"
        private const val ALARM_ENABLED_KEY = "fastingAlarmEnabled"
        val ALARM_ENABLED_TIME = "fastingAlarmTime"
        private val ALARM_NOTIFICATION_TITLE = R.string.intermittent_fasting
        private val ALARM_NOTIFICATION_TEXT = R.string.finished_fasting
        private val ALARM_NOTIFICATION_ACTION = R.string.alarm_open_diary_action

        /**
         * Built fresh on each access, yet it always has the same target class and request code
         * ALARM_ID, so AlarmManager treats every copy as the same alarm. That lets cancel and
         * re-arm replace one pending broadcast instead of stacking several. FLAG_UPDATE_CURRENT
         * refreshes the extras. The "uri" extra is the app's scheme string plus
         * "://fasting_timer", and showNotifications opens it on tap.
         */
        private val alarmIntent: PendingIntent
            get() {
                val i = Intent(ValsaTroApplication.context, FastingAlarm::class.java)
                i.putExtra("id", ALARM_ID)
                val uri = ValsaTroApplication.context.getString(R.string.scheme) +
                        "://" + ALARM_URI
                i.putExtra("uri", uri)
                // FLAG_IMMUTABLE is only added from Android M, the first version that defines it.
                return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    PendingIntent.getBroadcast(
                        ValsaTroApplication.context, ALARM_ID, i,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                else
                    PendingIntent.getBroadcast(
                        ValsaTroApplication.context, ALARM_ID, i,
                        PendingIntent.FLAG_UPDATE_CURRENT or
                                PendingIntent.FLAG_IMMUTABLE
                    )
            }

        /**
         * The stage is read from preferences when the broadcast arrives, not from the intent. If
         * it was never written it reads as "", which matches no stage, so the notification keeps
         * the default title and text.
         */
        var nextAlarmName: String
            get() {
                val prefs = ValsaTroApplication.context.getSharedPreferences(
                    "appInfo",
                    Context.MODE_PRIVATE
                )
                return prefs.getString(ALARM_NAME, "")!!
            }

            /**
             * Only setNextAlarm writes this. commit() is synchronous, so the name is stored before
             * the alarm is armed.
             */
            private set(alarmName) {
                val editor = ValsaTroApplication.context.getSharedPreferences(
                    "appInfo",
                    Context.MODE_PRIVATE
                ).edit()
                editor.putString(ALARM_NAME, alarmName)
                editor.commit()
            }

        /**
         * Removes any pending broadcast that matches alarmIntent. Any exception is swallowed so
         * that setNextAlarm can still go on and arm the new alarm.
         */
        fun cancelNextAlarm() {
            try {
                val alarmManager =
                    ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(alarmIntent)
            } catch (ignored: Exception) {
            }
        }

        /**
         * Clears all three ids, because each stage posts under one of them. They are posted with
         * the tag ALARM_URI, so the meal notifications of the same ids stay.
         */
        fun clearNotification() {
            val mNM =
                ValsaTroApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNM.cancel(ALARM_URI, ALARM_ID)
            mNM.cancel(ALARM_URI, BEFORE_ALARM_ID)
            mNM.cancel(ALARM_URI, START_ALARM_ID)
        }

        /**
         * Defaults to true, so notifications show even if setAlarmEnabled was never called.
         */
        val alarmEnabled: Boolean
            get() {
                val prefs = ValsaTroApplication.context.getSharedPreferences(
                    "appInfo",
                    Context.MODE_PRIVATE
                )
                return prefs.getBoolean(ALARM_ENABLED_KEY, ALARM_DEFAULT_ENABLED)
            }
        /**
         * Returns 0L if no time has ever been stored.
         */
        val alarmMillis: Long
            get() {
                val prefs = ValsaTroApplication.context.getSharedPreferences(
                    "appInfo",
                    Context.MODE_PRIVATE
                )
                return prefs.getLong(ALARM_ENABLED_TIME, 0L)
            }

        /**
         * Only stores the time; nothing is scheduled until setNextAlarm reads it back.
         */
        fun setAlarm(millis: Long) {
            val editor = ValsaTroApplication.context.getSharedPreferences(
                "appInfo",
                Context.MODE_PRIVATE
            ).edit()
            editor.putLong(ALARM_ENABLED_TIME, millis)
            editor.commit()
        }

        fun setAlarmEnabled(enabled: Boolean) {
            val editor = ValsaTroApplication.context.getSharedPreferences(
                "appInfo",
                Context.MODE_PRIVATE
            ).edit()
            editor.putBoolean(ALARM_ENABLED_KEY, enabled)
            editor.commit()
        }

        /**
         * Cancelling first keeps at most one fasting alarm pending. The stage name is then stored
         * before arming, so the receiver sees the stage that belongs to this alarm.
         */
        fun setNextAlarm(initialValue: String) {
            cancelNextAlarm()
            nextAlarmName = initialValue
            val mCalendar = Calendar.getInstance()
            mCalendar.timeInMillis = alarmMillis
            // Seconds and milliseconds are dropped, so the alarm fires on the whole minute: a
            // stored 07:30:42.500 becomes 07:30:00.000.
            mCalendar[Calendar.SECOND] = 0
            mCalendar[Calendar.MILLISECOND] = 0
            val alarmManager =
                ValsaTroApplication.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // From Android M on, setAndAllowWhileIdle lets the RTC_WAKEUP alarm fire during Doze,
            // whatever isDeviceIdleMode returns.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                val powerManager =
                    ValsaTroApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager
                if (!powerManager.isDeviceIdleMode) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, mCalendar.timeInMillis, alarmIntent)
                } else {
                    alarmManager.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, mCalendar.timeInMillis,
                        alarmIntent
                    )
                }
            } else {
                // Kotlin's indexed-assignment form of AlarmManager.set, used on versions before M.
                alarmManager[AlarmManager.RTC_WAKEUP, mCalendar.timeInMillis] = alarmIntent
            }
        }
    }

    /**
     * Starts from the finished-fasting title and text under ALARM_ID, then swaps in random text
     * for the known stages.
     */
    private fun showNotifications(context: Context, intent: Intent) {
        var title = context.getString(ALARM_NOTIFICATION_TITLE)
        var content = context.getString(ALARM_NOTIFICATION_TEXT)
        var myId: Int = ALARM_ID
        if (nextAlarmName == ONE_HOUR_BEFORE) {
            val arrayTitles: Array<String> =
                context.resources.getStringArray(R.array.fasting_before_alarm_title)
            // nextInt(3) returns 0 to 2, so the before-stage arrays need at least three entries.
            // Using the same index for title and description keeps them as a matched pair.
            val random: Int = Random().nextInt(3)
            title = arrayTitles[random]
            myId = BEFORE_ALARM_ID
            val arrayDescriptions: Array<String> =
                context.resources.getStringArray(R.array.fasting_before_alarm_desc)
            content = arrayDescriptions[random]
        } else if (nextAlarmName == START_FASTING) {
            val arrayTitles: Array<String> =
                context.resources.getStringArray(R.array.fasting_start_alarm_title)
            // nextInt(2) returns 0 or 1, so the start-stage arrays need at least two entries.
            val random: Int = Random().nextInt(2)
            title = arrayTitles[random]
            myId = START_ALARM_ID
            val arrayDescriptions: Array<String> =
                context.resources.getStringArray(R.array.fasting_start_alarm_desc)
            content = arrayDescriptions[random]
        } else if (nextAlarmName == FASTING_DONE) {
            val arrayTitles: Array<String> =
                context.resources.getStringArray(R.array.fasting_done_alarm_title)
            val random: Int = Random().nextInt(3)
            title = arrayTitles[random]
            val arrayDescriptions: Array<String> =
                context.resources.getStringArray(R.array.fasting_done_alarm_desc)
            content = arrayDescriptions[random]
        }
        val color: Int = ResourcesCompat.getColor(
            ValsaTroApplication.context.resources,
            R.color.my_primary, null
        )
        val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
        val mNM: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Android O and above the channel is created on every notification. Creating it again
        // with the same id keeps the settings the user already set for it.
        val NOTIFICATION_CHANNEL_ID: String = "12"
        val app_name: String =
            ValsaTroApplication.context.resources.getString(R.string.app_name)
        val mBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
        // setAutoCancel(true) removes the notification when it is tapped.
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
            .setOngoing(false)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(content)
            .setColor(color)
            .setDefaults(Notification.DEFAULT_VIBRATE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel: NotificationChannel =
                NotificationChannel(NOTIFICATION_CHANNEL_ID, app_name, importance)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(true)
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
            mNM.createNotificationChannel(notificationChannel)
        }
        val it = Intent(Intent.ACTION_VIEW)
        // The link comes from the "uri" extra that alarmIntent put on the broadcast.
        it.data = Uri.parse(intent.getStringExtra("uri"))
        // Request code 0 with FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this view
        // intent and puts a new one in its place.
        val sender =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                PendingIntent.getActivity(
                    context, 0, it, PendingIntent.FLAG_CANCEL_CURRENT
                )
            else
                PendingIntent.getActivity(
                    context, 0, it, PendingIntent.FLAG_CANCEL_CURRENT
                            or PendingIntent.FLAG_IMMUTABLE
                )
        mBuilder.setContentIntent(sender)
        // The action button uses the same sender, so it opens the same link as tapping the
        // notification.
        mBuilder.addAction(0, context.getString(ALARM_NOTIFICATION_ACTION), sender)
        // The ALARM_URI tag is what clearNotification matches when it removes these.
        mNM.notify(ALARM_URI, myId, mBuilder.build())
        // After the one-hour reminder, schedule the fasting start alarm an hour later
        if (nextAlarmName == ONE_HOUR_BEFORE) {
            val mcurrentTime = Calendar.getInstance()
            // The hour is added to the stored trigger time, not to the current time: a reminder
            // stored for 20:00 gives a start alarm at 21:00, even if the reminder arrived late.
            mcurrentTime.timeInMillis = alarmMillis
            mcurrentTime.add(Calendar.SECOND, 3600)
            // Forces the flag back on so onReceive shows the start notification. setAlarm has to
            // run before setNextAlarm because setNextAlarm reads the time from preferences.
            setAlarmEnabled(true)
            setAlarm(mcurrentTime.timeInMillis)
            setNextAlarm(START_FASTING)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // When the flag is off, the broadcast still arrives but nothing is shown. Because
        // showNotifications does not run, no follow-up alarm is armed either.
        if (alarmEnabled) {
            showNotifications(context, intent)
        }
    }
}
