/*
 * Reads and writes a fasting protocol status string in a private preferences file, and turns a
 * Calendar into text of the form yyyy-MM-ddTHH:mm:ssZ. Both formatters share the two-digit padding
 * helper. localCalendarToInstant prints the fields in the calendar's own time zone, while
 * calendarToInstant first switches the calendar to UTC.
 */
package br.com.valsatro.app.fasting.utils

import android.content.Context
import android.content.SharedPreferences
import br.com.valsatro.app.ValsaTroApplication
import java.util.Calendar
import java.util.TimeZone

class FastingPeriodShared {
    companion object Static {

        private const val FASTING_PREF = "NEW_FASTING_SHARED"
        const val FASTING_DETAIL = "detail"
        const val FASTING_CHRONOMETER = "chronometer"
        const val NO_FASTING = "no_fasting"
        private const val PROTOCOL_STATUS = "PROTOCOL_STATUS"

        private fun getEditPreferences(): SharedPreferences.Editor {
            return getPrefsInApp().edit()
        }

        private fun getPrefsInApp(): SharedPreferences {
            return ValsaTroApplication.context.getSharedPreferences(
                FASTING_PREF,
                Context.MODE_PRIVATE
            )
        }

        fun getProtocolStatus(): String {
            // A missing key and a stored null both read as an empty string.
            return getPrefsInApp().getString(PROTOCOL_STATUS, "") ?: ""
        }

        fun setProtocolStatus(status: String) {
            // commit writes synchronously, so the value is on disk when this returns.
            getEditPreferences().putString(PROTOCOL_STATUS, status).commit()
        }

        private fun formatCalendar(value: String): String {
            // Pads only values shorter than two characters, e.g. "7" becomes "07".
            return if (value.length >= 2) value
            else "0$value"
        }

        fun localCalendarToInstant(calendar: Calendar): String {
            return "${calendar.get(Calendar.YEAR)}" +
                    "-${formatCalendar((calendar.get(Calendar.MONTH) + 1).toString())}" +
                    "-${formatCalendar(calendar.get(Calendar.DAY_OF_MONTH).toString())}" +
                    "T${formatCalendar(calendar.get(Calendar.HOUR_OF_DAY).toString())}" +
                    ":${formatCalendar(calendar.get(Calendar.MINUTE).toString())}" +
                    ":${formatCalendar(calendar.get(Calendar.SECOND).toString())}Z"
        }

        fun calendarToInstant(calendar: Calendar): String {
            // This changes the time zone of the caller's Calendar, which stays UTC after the call;
            // the fields read below are then the UTC values of the same instant.
            calendar.timeZone = TimeZone.getTimeZone("UTC")

            return "${calendar.get(Calendar.YEAR)}" +
                    "-${formatCalendar((calendar.get(Calendar.MONTH) + 1).toString())}" +
                    "-${formatCalendar(calendar.get(Calendar.DAY_OF_MONTH).toString())}" +
                    "T${formatCalendar(calendar.get(Calendar.HOUR_OF_DAY).toString())}" +
                    ":${formatCalendar(calendar.get(Calendar.MINUTE).toString())}" +
                    ":${formatCalendar(calendar.get(Calendar.SECOND).toString())}Z"
        }
    }
}
