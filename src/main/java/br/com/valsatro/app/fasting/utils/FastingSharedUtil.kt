/*
 * Turns stored date strings and Calendars into short labels for the fasting screens, and measures
 * elapsed time since a start. formatInstantToCalendar is the common entry point: it parses the
 * string, round-trips it through the device's date-time format in the default zone, and returns a
 * Calendar that the elapsed-time and label methods read. Each label shows the today or tomorrow
 * resource string, or day/month, followed by a zero-padded hour and minute, and it starts with a
 * leading space.
 */
package br.com.valsatro.app.fasting.utils

import android.annotation.SuppressLint
import android.content.Context
import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.extensions.stringDateToDate
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class FastingSharedUtil {
    companion object Static {

        fun formatDateDiary(dateString: String?, context: Context): String {
            // A null date gives an empty label rather than falling back to the current time.
            if (dateString == null) return ""
            val dateInCalendar = formatInstantToCalendar(dateString)
            return setNextFastingText(dateInCalendar, context)
        }

        @SuppressLint("SimpleDateFormat")
        fun formatInstantToCalendar(dateString: String?): Calendar {

            // Falls back to the current date when the string is null or the conversion yields
            // null.
            val date = dateString?.stringDateToDate() ?: Date()
            val sdf = DateFormat.getDateTimeInstance()
            sdf.timeZone = TimeZone.getTimeZone(TimeZone.getDefault().id)
            // Formatting with the device's date-time pattern and parsing the text back drops any
            // precision the pattern does not print. The cast assumes getDateTimeInstance returns a
            // SimpleDateFormat and throws otherwise.
            val formatter = SimpleDateFormat((sdf as SimpleDateFormat).toPattern())
            val result = formatter.parse(sdf.format(date))

            val calendar = Calendar.getInstance()
            // If parsing yields null, the Calendar holds the current time.
            calendar.timeInMillis = result?.time ?: System.currentTimeMillis()
            return calendar
        }

        private fun verifyLengthAndAddZero(minuteOfHour: Int): String {
            return if (minuteOfHour > 9) minuteOfHour.toString()
            else "0$minuteOfHour"
        }

        fun getMinutesFromStart(started: String): Int {
            val start = formatInstantToCalendar(started)
            val then = Calendar.getInstance().timeInMillis - start.timeInMillis

            // Integer division truncates: 150,000 ms since the start gives 2 minutes, and a start
            // in the future gives a negative count.
            return (then / 1000 / 60).toInt()
        }

        fun getMillisecondsFromStart(startedAt: String): Long {
            val start = formatInstantToCalendar(startedAt)
            return Calendar.getInstance().timeInMillis - start.timeInMillis
        }

        fun setNextFastingText(context: Context, instantDateString: String): String {
            val dateToCompare = formatInstantToCalendar(instantDateString)
            var calendarText = ""

            val today = Calendar.getInstance()
            val todayDayOfYear = today.get(Calendar.DAY_OF_YEAR)

            // Only DAY_OF_YEAR is compared, not the year. A date on the same day of year in
            // another year still reads as today, and on the last day of a year a date on 1 January
            // falls to the day/month branch.
            if (todayDayOfYear == dateToCompare.get(Calendar.DAY_OF_YEAR))
                calendarText =
                    " " + context.getString(R.string.today) + ", " + validateLenght(dateToCompare.get(Calendar.HOUR_OF_DAY)) + ":" + validateLenght(
                        dateToCompare.get(Calendar.MINUTE)
                    )
            else if (todayDayOfYear + 1 == dateToCompare.get(Calendar.DAY_OF_YEAR))
                calendarText =
                    " " + context.getString(R.string.tomorrow) + ", " + validateLenght(dateToCompare.get(Calendar.HOUR_OF_DAY)) + ":" + validateLenght(
                        dateToCompare.get(Calendar.MINUTE)
                    )
            else
                calendarText = " " + validateLenght(dateToCompare.get(Calendar.DAY_OF_MONTH)) + "/" + validateLenght(
                    dateToCompare.get(Calendar.MONTH) + 1
                ) + ", " + validateLenght(dateToCompare.get(Calendar.HOUR_OF_DAY)) + ":" + validateLenght(
                    dateToCompare.get(
                        Calendar.MINUTE
                    )
                )
            return calendarText
        }

        /**
         * Gives the same labels as the string overload, but takes an already built Calendar.
         */
        fun setNextFastingText(day: Calendar, context: Context): String {
            var calendarText: String

            val today = Calendar.getInstance()
            val todayDayOfYear = today.get(Calendar.DAY_OF_YEAR)

            calendarText = when {
                todayDayOfYear == day.get(Calendar.DAY_OF_YEAR) ->
                    " " + context.getString(R.string.today) + ", " + validateLenght(day.get(Calendar.HOUR_OF_DAY)) + ":" + validateLenght(
                        day.get(Calendar.MINUTE)
                    )
                todayDayOfYear + 1 == day.get(Calendar.DAY_OF_YEAR) ->
                    " " + context.getString(R.string.tomorrow) + ", " + validateLenght(day.get(Calendar.HOUR_OF_DAY)) + ":" + validateLenght(
                        day.get(Calendar.MINUTE)
                    )
                else -> " " + validateLenght(day.get(Calendar.DAY_OF_MONTH)) + "/" + validateLenght(
                    day.get(Calendar.MONTH) + 1
                ) + ", " + validateLenght(day.get(Calendar.HOUR_OF_DAY)) + ":" + validateLenght(
                    day.get(
                        Calendar.MINUTE
                    )
                )
            }

            return calendarText
        }

        private fun validateLenght(value: Int): String {
            return if (value < 10) "0$value"
            else "$value"
        }

        /**
         * Compares date against dateEnd rather than against now. The same day of year gives today,
         * one day after dateEnd gives tomorrow, and anything else gives an unpadded day/month such
         * as "5/3".
         */
        private fun returnToday(date: Calendar, dateEnd: Calendar, context: Context):String {
            val dateDayOfYear = date.get(Calendar.DAY_OF_YEAR)
            val endDateOfYear = dateEnd.get(Calendar.DAY_OF_YEAR)
            val tomorrowDayOfYear = dateEnd.get(Calendar.DAY_OF_YEAR) + 1

            return when {
                endDateOfYear == dateDayOfYear -> context.getString(R.string.today)
                tomorrowDayOfYear == dateDayOfYear -> context.getString(R.string.tomorrow)
                else -> date.get(Calendar.DAY_OF_MONTH).toString() + "/" + (date.get(Calendar.MONTH) + 1).toString()
            }
        }

        fun getHourMinUntilEnd(
            dateToShow: Calendar,
            dateToCompare: Calendar,
            context: Context
        ):String {

            // For example, a dateToShow at 09:05 on the same day of year as dateToCompare gives "
            // <today string>, 09:05".
            val today = "${returnToday(dateToShow, dateToCompare, context)}, "

            return " $today${verifyLengthAndAddZero(dateToShow.get(Calendar.HOUR_OF_DAY))}:${verifyLengthAndAddZero(
                dateToShow.get(Calendar.MINUTE)
            )}"
        }
    }
}
