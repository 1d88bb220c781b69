/*
 * Formats fasting durations and timestamps into display text and schedules the next fasting alarm.
 * The date methods format millis with one shared pattern and then slice fixed character positions
 * out of the result. The alarm path runs from setAlarmBeforeFasting or setDoneFastingAlarm through
 * configAlarm. configAlarm compares the requested time and alarm name with the stored ones and
 * only then updates FastingAlarm.
 */
package br.com.valsatro.app.fasting.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.alarms.FastingAlarm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime

class FastingUtils {
    companion object Static {
        private const val formatEndFasting = "dd/MM/yyyy HH:mm:ss"

        /**
         * Shared by both date methods, whose substring offsets (day 0–2, month 3–5, hour and
         * minute after the space) depend on this exact pattern.
         */
        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat(formatEndFasting)
        fun alarmCancel() {
            FastingAlarm.setAlarmEnabled(false)
        }

        /**
         * Splits seconds into zero-padded hours and minutes; 3725 gives "01:" plus "02", so
         * "01:02". Leftover seconds are dropped, and minus signs from negative input are stripped.
         */
        fun formatTime2(seconds: Long): String {
            val duration = 3600
            val hour = "${String.format("%02d", (seconds / duration))}:"
            val min = String.format("%02d", ((seconds % duration) / 60))
            return "$hour$min".replace("-", "")
        }

        /**
         * "hour" mode returns hours, the unit word and the "and" word with a trailing space. Any
         * other value returns only the minutes left within the hour, so a caller can join both
         * results.
         */
        fun formatTimeText(seconds: Long, context: Context, minOrHour: String = "minute"): String {
            val duration = 3600
            val hour = String.format("%02d", (seconds / duration))

            if (minOrHour == "hour") {
                val single = context.resources.getString(R.string.hours)
                return "$hour ${singleHourMinute(single, hour)} ${context.resources.getString(R.string.and)} "
            }

            val max = String.format("%02d", ((seconds % duration) / 60))
            val single = context.resources.getString(R.string.minutes)

            return "$max ${singleHourMinute(single, max)}"
        }

        // Drops the plural "s" when the amount is exactly one
        private fun singleHourMinute(str: String, min: String): String {
            // The amount arrives zero-padded, and "01" parses to 1. Every "s" in the word is
            // removed, not only a final one.
            return if (min.toInt() == 1) {
                str.replace("s", "")
            } else str
        }

        /**
         * Turns millis into "<day> • HH:mm"; a time of 07:09:00 yields "07:09", with the day
         * resolved by verifyDay.
         */
        fun getEndFastingDate(context: Context, millis: Long): String {
            val date = Date(millis)
            val dateFormated = dateFormat.format(date).toString()
            val endDay = verifyDay(
                context,
                dateFormated.split(" ")[0].substring(0, 2).toInt(),
                dateFormated.split(" ")[0].substring(3, 5)
            )
            val endHour = dateFormated.split(" ")[1].substring(0, 2)
            val endMin = dateFormated.split(" ")[1].substring(3, 5)

            return "$endDay • $endHour:$endMin"
        }

        fun getStartFastingDate(context: Context, millis: Long): String {
            val date = Date(millis)
            val dateFormated = dateFormat.format(date).toString()
            val endDay = verifyDay(
                context,
                dateFormated.split(" ")[0].substring(0, 2).toInt(),
                dateFormated.split(" ")[0].substring(3, 5)
            )
            val endHour = dateFormated.split(" ")[1].substring(0, 2)
            val endMin = dateFormated.split(" ")[1].substring(3, 5)

            return "$endDay • $endHour:$endMin"
        }


        /**
         * Compares only the day number with today's day of month, ignoring the month. On the 15th,
         * day 14 gives yesterday, 16 gives tomorrow and 15 gives today. Any other day falls back
         * to "day/month".
         */
        private fun verifyDay(context: Context, day: Int, month: String): String {
            val dateTime = DateTime().dayOfMonth
            var dayText = day.toString() + "/" + month
            if (day == dateTime) {
                dayText = context.getString(R.string.today)
            } else if (day + 1 == dateTime) {
                dayText = context.getString(R.string.yesterday)
            } else if (day - 1 == dateTime) {
                dayText = context.getString(R.string.tomorrow)
            }
            return dayText
        }

        private fun alarmSet(oneHourBefore: Boolean, calendarFasting: Calendar) {
            if (oneHourBefore) {
                // This changes the caller's Calendar in place, so the passed object ends one hour
                // earlier.
                calendarFasting.add(Calendar.HOUR, -1)
                configAlarm(calendarFasting.timeInMillis, FastingAlarm.ONE_HOUR_BEFORE)
            } else {
                configAlarm(calendarFasting.timeInMillis, FastingAlarm.START_FASTING)
            }
        }

        // Skips rescheduling when the same alarm is already set for the same time
        private fun configAlarm(timeInMillis: Long, alarm: String) {
            // The stored time defaults to 0 when nothing has been saved, which forces scheduling
            // on first use.
            val sharedPref: SharedPreferences =
                ValsaTroApplication.context.getSharedPreferences(
                    "appInfo",
                    Context.MODE_PRIVATE
                )
            val alarmTime = sharedPref.getLong(FastingAlarm.ALARM_ENABLED_TIME, 0)

            if (timeInMillis != alarmTime || alarm != FastingAlarm.nextAlarmName) {
                // The alarm is enabled first, then its time is set, then its name is recorded.
                FastingAlarm.setAlarmEnabled(true)
                FastingAlarm.setAlarm(timeInMillis)
                FastingAlarm.setNextAlarm(alarm)
            }
        }

        fun setDoneFastingAlarm(getEndFastingInMillis: Long) {
            configAlarm(getEndFastingInMillis, FastingAlarm.FASTING_DONE)
        }

        private fun millisToNextFasting(calendarNextFasting: Calendar): Long {
            val currentDate = Calendar.getInstance().timeInMillis
            val nextFasting = calendarNextFasting.timeInMillis - currentDate
            // A fasting start already in the past is clamped to 0, which the caller treats as
            // "cancel".
            return if (nextFasting < 0) 0 else nextFasting
        }

        fun setAlarmBeforeFasting(calendarNextFasting: Calendar) {
            val millisTillFasting = millisToNextFasting(calendarNextFasting)
            if (millisTillFasting > 0) {
                // More than an hour left: remind one hour before, otherwise at the start
                if (((millisTillFasting) / 1000) > 3600) {
                    alarmSet(true, calendarNextFasting)
                } else {
                    alarmSet(false, calendarNextFasting)
                }
            } else {
                FastingAlarm.cancelNextAlarm()
            }
        }
    }
}
