/*
 * Extension helpers that turn loosely formatted date strings into Date values and re-emit them in
 * fixed display patterns, strip diacritics, decode URL-encoded text, render minute counts as
 * hour/minute text and turn URL query strings into maps. Every dateStringTo* formatter first
 * parses through stringDateToDate, so they all accept the same set of input patterns. Any of those
 * formatters shows the current date instead when parsing fails. Decoding and unaccenting return
 * null rather than throwing.
 */
package br.com.quarenex.app_components.extensions

import android.content.Context
import android.net.Uri

import androidx.annotation.StringRes

import br.com.quarenex.app_components.R

import java.net.URLDecoder
import java.text.Normalizer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun String?.decodeUTF8(): String? {
    return try {
        // A null receiver or a malformed percent escape throws, which the catch turns into null.
        URLDecoder.decode(this, "UTF-8")
    } catch (e: Exception) {
        null
    }
}

// Tries each known format in order and returns the first successful parse, or null if none match.
fun String.stringDateToDate(timeZone: TimeZone = TimeZone.getDefault(), locale: Locale = Locale.getDefault()): Date? {
    val formatsArray: Array<SimpleDateFormat> = arrayOf(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", locale),
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", locale),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", locale),
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale),
            SimpleDateFormat("yyyy-MM-dd", locale),
            SimpleDateFormat("K:mm:ss a", locale),
            SimpleDateFormat("K:mm a", locale),
            SimpleDateFormat("MM/dd/yyyy", locale),
            SimpleDateFormat("MMMM d, yyyy h:mm a", locale),
            SimpleDateFormat("MMMM d, yyyy", locale),
            SimpleDateFormat("EEE MMM dd HH:mm:ss.SSSZ yyyy", locale),
            SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", locale),
            SimpleDateFormat("yyyyyy-MM-dd", locale),
            SimpleDateFormat("yyyy-'W'ww-E", locale),
            SimpleDateFormat("yyyy-'W'ww", locale),
            SimpleDateFormat("yyyy-DDD", locale),
            SimpleDateFormat("HH:mm:ss.SSS", locale),
            SimpleDateFormat("HH:mm:ss", locale),
            SimpleDateFormat("HH:mm", locale),
            SimpleDateFormat("HH", locale)
    )

    // parse accepts a matching prefix, so earlier patterns win: "2020-05-01 10:00:00" fails the
    // first four and the zoned fifth, then matches "yyyy-MM-dd HH:mm:ss". Only ParseException is
    // swallowed.
    formatsArray.forEach {
        try {
            it.timeZone = timeZone
            return it.parse(this)
        } catch (e: ParseException) { }
    }
    return null
}

fun String.dateStringToDDMMYYYY(): String {
    // Unparseable input silently becomes the current time, so callers cannot tell failure from
    // today's date.
    val date = this.stringDateToDate() ?: Date()

    // For example, "2020-05-01" becomes "01/05/2020".
    return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date.time)
}

fun String.dateStringToYYYYMMDD(): String {
    val date = this.stringDateToDate() ?: Date()

    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date.time)
}

fun String.dateStringToDDMMM(): String {
    val date = this.stringDateToDate() ?: Date()

    // "LLL" is the standalone abbreviated month name, localized by the default locale.
    return SimpleDateFormat("dd LLL", Locale.getDefault()).format(date.time)
}

fun String.dateStringToDDMonth(context: Context): String {
    val date = this.stringDateToDate() ?: Date()

    val monthName = SimpleDateFormat("LLLL", Locale.getDefault()).format(date.time)
    val dayName = SimpleDateFormat("dd", Locale.getDefault()).format(date.time)
    // The resource string decides how day and month are combined and ordered.
    return context.resources.getString(R.string.date_day_month, dayName, monthName)
}

fun String?.unaccent(): String? {
    // Decomposing to NFD splits accented letters into base plus combining marks, which the regex
    // then removes, so "ação" becomes "acao". A null receiver makes normalize throw, yielding
    // null.
    return try {
        "\\p{InCombiningDiacriticalMarks}+".toRegex()
                .replace(Normalizer.normalize(this, Normalizer.Form.NFD), "")
    } catch (e: Exception) {
        null
    }
}

fun Int.formatMinutesComplete(context: Context): String {
    val hourString = context.resources.getString(R.string.hour)
    val hoursString = context.resources.getString(R.string.hours)
    val minuteString = context.resources.getString(R.string.minute)
    val minutesString = context.resources.getString(R.string.minutes)
    val andString = context.resources.getString(R.string.and)

    // For 125, hours is 2 and minutes is 5, giving "2 <hours> <and> 5 <minutes>" from resources.
    val hours = this / 60 //since both are ints, you get an int
    var minutes = this
    if (minutes >= 60) {
        minutes %= 60
    }

    var response = ""
    if (hours != 0) {
        response = if (hours == 1) {
            "$hours $hourString"
        } else {
            "$hours $hoursString"
        }
    } else {
        response += ""
    }

    // The connector only appears when both parts are present; 60 yields just "1 <hour>" and 0
    // yields an empty string.
    if (hours > 0 && minutes > 0) {
        response += " $andString "
    }

    if (minutes != 0) {
        response += if (minutes == 1) {
            "$minutes $minuteString"
        } else {
            "$minutes $minutesString"
        }
    } else {
        response += ""
    }

    return response
}

fun Int.formatMinutes(): String {
    val hours = this / 60 //since both are ints, you get an int
    var minutes = this
    if (minutes >= 60) {
        minutes %= 60
    }

    // For 125 this gives "2h05m", and for 120 just "2h".
    return if (minutes <= 0) {
        "${hours}h"
    } else {
        val formattedMinutes = String.format("%02d", minutes)
        "${hours}h${formattedMinutes}m"
    }
}

fun splitQuery(urlString: String?): Map<String, String> {
    if (urlString == null || urlString.isEmpty()) {
        // Null or empty input yields an empty map instead of parsing.
        return LinkedHashMap()
    }

    return splitQuery(Uri.parse(urlString))
}

fun splitQuery(url: Uri): Map<String, String> {
    val queryPairs = LinkedHashMap<String, String>()
    // A LinkedHashSet keeps the URL's key order in the resulting map.
    val queryStrings: MutableSet<String> = LinkedHashSet()

    try {
        // Opaque URIs such as "mailto:" throw here, leaving the set and the returned map empty.
        queryStrings.addAll(url.queryParameterNames)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    queryStrings.forEach { key ->
        val queryValue: String = url.getQueryParameter(key) ?: ""
        queryPairs[key] = queryValue
    }
    return queryPairs
}

fun String?.formatToStringDate(): String {
    return "3 de abril"
}

fun Context.safeString(@StringRes stringRes: Int): String {
    return resources.getString(stringRes)
}
