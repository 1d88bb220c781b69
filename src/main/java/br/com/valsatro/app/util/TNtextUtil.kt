package br.com.valsatro.app.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Text shown on screen: never null, with escaped line breaks from the server made real. */
class TNtextUtil {
    companion object {
        fun setTNText(text: String?): String = text?.replace("\\n", "\n") ?: ""

        @JvmName("setTNTextOf")
        fun String?.setTNText(): String = setTNText(this)

        /** Reads "yyyy-MM-ddTHH:mm:ssZ" (UTC) or "yyyy-MM-dd"; null if neither fits. */
        fun stringToDate(date: String?): Date? {
            if (date == null) return null
            for (format in arrayOf("yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd")) {
                try {
                    val parser = SimpleDateFormat(format, Locale.US)
                    if (format.contains('T')) parser.timeZone = TimeZone.getTimeZone("UTC")
                    return parser.parse(date)
                } catch (e: ParseException) {
                }
            }
            return null
        }

        fun dateToDDMMYYYY(date: String?): String =
            stringToDate(date)?.let { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(it) } ?: ""
    }
}
