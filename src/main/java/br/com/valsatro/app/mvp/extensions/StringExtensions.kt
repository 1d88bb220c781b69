/*
 * Converts date strings, durations and minute counts into display text, and encrypts or decrypts
 * strings. Every date formatter goes through stringDateToDate, which tries a fixed list of
 * patterns. If it returns null, the formatter uses the current date instead, then formats the
 * result with the device's default locale. dateStringToDDMMMM and formatMinutesComplete read
 * localized strings through ValsaTroApplication.component, so that component must be ready before
 * they run. kr8 and dcr8 are a symmetric pair: text produced by kr8 decrypts with dcr8 only when
 * the same key string is passed.
 */
package br.com.valsatro.app.mvp.extensions

import android.util.Base64
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// Tries each known format in turn; returns null when none of them parses the string
fun String.stringDateToDate(
        timeZone: TimeZone = TimeZone.getDefault(),
        locale: Locale = Locale.getDefault()
): Date? {
    // Order matters because parse reads from the start of the text and can stop before the end.
    // Longer patterns come first so a fuller match wins. For "2020-01-05T10:00:00", "yyyy-MM-dd"
    // placed earlier would succeed on the prefix and give midnight. Formatters are built on every
    // call, so no instance is shared between calls.
    val iso8601Formats = arrayOf(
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
    iso8601Formats.forEach { iso8601Format ->
        try {
            // The zone applies only to patterns without Z or z. A string such as "2020-01-05
            // 10:00:00" is read as that wall-clock time in timeZone.
            iso8601Format.timeZone = timeZone
            return iso8601Format.parse(this)
        } catch (e: ParseException) {
        }
    }
    // Reached only when every pattern has thrown ParseException. An empty string ends up here too.
    return null
}

/**
 * Fills R.string.date_day_month with the two-digit day and the full standalone month name (LLLL),
 * in that order. Unparseable input shows today's date.
 */
fun String.dateStringToDDMMMM(): String {
    var date = this.stringDateToDate()
    if (date == null) date = Date()

    val monthFormat = SimpleDateFormat("LLLL", Locale.getDefault())
    val month = monthFormat.format(date)

    val dayFormat = SimpleDateFormat("dd", Locale.getDefault())
    val dayOfTheMonth = dayFormat.format(date)


    return ValsaTroApplication
            .component
            .context()
            .resources
            .getString(
                    R.string.date_day_month,
                    dayOfTheMonth,
                    month
            )

}

fun String.dateStringToDDMMM(): String {
    var date = this.stringDateToDate()
    if (date == null) date = Date()
    // "LLL" is the short standalone month name, so the output looks like "05 Jan" in an English
    // locale.
    val format = SimpleDateFormat("dd LLL", Locale.getDefault())
    return format.format(date)

}


fun String.dateStringToDDMMYYYY(): String {
    var date = this.stringDateToDate()
    if (date == null) date = Date()
    val format = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    return format.format(date)
}

//pattern yyyy-MM-dd
fun String.dateStringToYYYYMMDD(): String {
    var date = this.stringDateToDate()
    if (date == null) date = Date()
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return format.format(date)
}

// Decrypts this Base64 AES/GCM text; the key q also serves as the IV
fun String.dcr8(q: String): String {
    // The key string's length sets the AES key size, so it must encode to 16, 24 or 32 bytes.
    val keyBytes: ByteArray = q.toByteArray()
    val skeySpec = SecretKeySpec(keyBytes, "AES")
    val ivBytes = ByteArray(16)
    val iv: CharArray = q.toCharArray()
    // Copies each char into the 16-byte IV, keeping only its low byte. A key longer than 16 chars
    // overruns ivBytes, so together with the key-size rule the key must be exactly 16 single-byte
    // characters.
    for (i in iv.indices) {
        ivBytes[i] = iv[i].toByte()
    }
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, IvParameterSpec(ivBytes))
    // The input is Base64-decoded first. GCM then checks the authentication tag, so text that was
    // altered or encrypted under another key throws instead of returning bytes.
    val result: ByteArray = cipher.doFinal(Base64.decode(this, Base64.DEFAULT))
    // The bytes are read back with Kotlin's default UTF-8, matching the UTF-8 encoding used in
    // kr8.
    return String(result)
}


// Encrypts this text with AES/GCM and returns it as Base64; the key k also serves as the IV
@Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
)
fun String.kr8(k: String): String {
    // Key and IV follow the same rules as in dcr8, which is what lets the pair round-trip.
    val keyBytes: ByteArray = k.toByteArray()
    val skeySpec = SecretKeySpec(keyBytes, "AES")
    val ivBytes = ByteArray(16)
    val iv: CharArray = k.toCharArray()
    for (i in iv.indices) {
        ivBytes[i] = iv[i].toByte()
    }
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, IvParameterSpec(ivBytes))
    val result: ByteArray = cipher.doFinal(this.toByteArray(charset = Charsets.UTF_8))
    // Base64.DEFAULT inserts line breaks in long output, and dcr8 decodes with the same flag.
    val base64 = Base64.encodeToString(result, Base64.DEFAULT)
    return base64
}

/**
 * Treats the receiver as seconds. For example, 3725 gives 1 h, 2 min, 5 s and so "01:02:05". Hours
 * of 100 or more print with more digits.
 */
fun Long.formatTime2(): String {
    val hours = this / 3600
    val minutes = this % 3600 / 60
    val seconds = this % 3600 % 60 * 1L
    val Hours: String = hours.let { String.format("%02d", it) }
    var Minutes: String = minutes.let { String.format("%02d", it) }
    val Seconds: String = seconds.let { String.format("%02d", it) }

    // Strips any minus signs that negative input leaves in the formatted parts.
    return "$Hours:$Minutes:$Seconds".replace("-", "")
}

/**
 * Treats the receiver as minutes. For example, 125 gives h=2 and m=5, which builds "2 <hours>
 * <and> 5 <minutes>" from the resource strings, and 60 gives "1 <hour>". Zero returns an empty
 * string.
 */
fun Int.formatMinutesComplete(): String {
    val hourOne = ValsaTroApplication.component.context().resources.getString(R.string.hour)
    val hours = ValsaTroApplication.component.context().resources.getString(R.string.hours)
    val minuteOne = ValsaTroApplication.component.context().resources.getString(R.string.minute)
    val minutes = ValsaTroApplication.component.context().resources.getString(R.string.minutes)
    val and = ValsaTroApplication.component.context().resources.getString(R.string.and)

    val h = this / 60
    var m = this

    if (this >= 60)
        m %= 60

    var string = ""
    if (h != 0) {
        string = if (h == 1) {
            "$h $hourOne"
        } else {
            "$h $hours"
        }
    }
    // The joining word appears only when both parts are present, so 120 yields just the hour part.
    if (h > 0 && m > 0) {
        string += " $and "
    }
    if (m != 0) {
        string += if (m != 1) {
            "$m $minutes"
        } else {
            "$m $minuteOne"
        }
    }

    return string
}

/**
 * Compact hours/minutes text. 125 becomes "2h05m", 120 becomes "2h", 45 becomes "0h45m", and 0
 * becomes "0h".
 */
fun Int.formatMinutes(): String {

    val h = this / 60
    var m = this

    if (this >= 60)
        m %= 60

    var time = ""

    time = if (m <= 0) {
        "${h}h"
    } else {
        val mm = m.let { String.format("%02d", it) }
        "${h}h${mm}m"
    }
    return time

}
