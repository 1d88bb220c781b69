package br.com.valsatro.app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date texts the API and the preferences use.
 */
object DateUtils {

    /** "2020-03-31": the date form of the API and of the diary routes. */
    fun formatToMySQLDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

    /** "31/03/2020". */
    fun getDateStr(date: Date): String = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date)

    /** True when [millis] falls on the current day in the device's zone. */
    fun isDateToday(millis: Long): Boolean {
        val day = Calendar.getInstance().apply { timeInMillis = millis }
        val today = Calendar.getInstance()
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
            day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    }
}
