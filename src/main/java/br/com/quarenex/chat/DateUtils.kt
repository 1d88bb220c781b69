package br.com.quarenex.chat

import android.util.Log
import androidx.core.os.ConfigurationCompat
import br.com.quarenex.core.di.CoreInjector
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Helper class para as operações com DateTime.
 */
@Suppress("MemberVisibilityCanBePrivate")
object DateUtils {

    /**
     * Gera uma [String] de uma [Date] que esta de acordo com a formatação de data passada.
     */
    private fun getFormattedStr(date: Date, strFormat: String): String {
        // A new formatter is made on every call because SimpleDateFormat keeps mutable state and
        // cannot be shared across threads.
        val cdt = SimpleDateFormat(strFormat, Locale.getDefault())
        return cdt.format(date)
    }

    /**
     * Gera um [SimpleDateFormat] no padrão ISO8601
     */
    private fun isO8601SimpleDateFormat(): SimpleDateFormat {
        // This uses a space, not 'T', with no zone suffix, so values are read and written in the
        // device default zone.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }

    //region Calculate Date and Time From Present Date

    /**
     * Retorna a quantidade de dias completos decorridos entre [oldDate] e [recentDate].
     *
     * @return um [Long] com o número de dias
     */
    fun calculateDaysPassed(recentDate: Date, oldDate: Date): Long {
        // Integer division truncates toward zero, so 36 hours gives 1. The result is negative when
        // oldDate is the later one.
        return (recentDate.time - oldDate.time) / (1000 * 60 * 60 * 24)
    }

    /**
     * Retorna a quantidade de horas completas decorridas entre [oldDate] e [recentDate].
     *
     * @return um [Long] com o número de horas
     */
    fun calculateHoursPassed(recentDate: Date, oldDate: Date): Long {
        return (recentDate.time - oldDate.time) / (1000 * 60 * 60)
    }

    /**
     * Retorna a quantidade de minutos completos decorridos entre [oldDate] e [recentDate].
     *
     * @return um [Long] com o número de minutos
     */
    fun calculateMinutesPassed(recentDate: Date, oldDate: Date): Long {
        return (recentDate.time - oldDate.time) / (1000 * 60)
    }
    //endregion

    //region Get Current Date and Time Methods
    /**
     * Retorna uma [String] que será uma data formatada em UTC no padrão: `yyyy-MM-dd'T'HH:mm:ss'Z'`
     *
     * @return `2018-04-13T10:00:00Z`, ou `null` em caso de erro
     */
    fun formatToCommunityDate(date: Date): String? {
        val tz = TimeZone.getTimeZone("UTC")
        // The 'Z' is a quoted literal, so the zone must come from df.timeZone. Setting it to UTC
        // makes the text match the suffix.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        df.timeZone = tz
        var nowAsISO: String? = null
        try {
            nowAsISO = df.format(date)
        } catch (e: Exception) {
            Log.e(e.message, e.toString())
        }
        return nowAsISO
    }

    fun formatToISO8601Date(date: Date): String {
        return isO8601SimpleDateFormat().format(date)
    }

    /**
     * Retorna uma [String] que será uma data abreviada
     *
     * @return `07-12-2018 -> Dez`
     */
    fun getAbbrMonthStr(date: Date): String {
        return getFormattedStr(date, "MMM")
    }

    /**
     * Retorna uma [String] que representa o dia da semana abreviado
     *
     * @return `07-12-2018 -> Sex`
     */
    fun getAbbrWeekDayStr(date: Date): String {
        return getFormattedStr(date, "EEE").substring(0).capitalize()
    }

    /**
     * Retorna uma [String] que representa uma data no formato `dd/MM/yyyy`
     *
     * @return `07-12-2018 -> 07/12/2018`
     */
    fun getDateStr(date: Date): String {
        return getFormattedStr(date, "dd/MM/yyyy")
    }

    /**
     * Retorna uma [String] que será apenas o dia do mes de uma data
     *
     * @return `07-12-2018` -> `07` e `12-12-2018` -> `12`
     */
    fun getDayStr(date: Date): String {
        return getFormattedStr(date, "dd")
    }

    /**
     * Retorna uma [Int] que represneta o dia de um ano a partir de uma data passada em milisegundos
     *
     * @return [Int] que será um numero entre 1 e 366; `1` para 1 de Janeiro
     */
    fun getDayofTheYear(miliseconds: Long): Int {
        // The day is taken in the device default zone, so the same millis can give different days
        // on different devices.
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = miliseconds
        return calendar.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Retorna uma [String] que representa o tempo decorrido a partir da thread em milisegundos
     *
     * @return [String] com a data no formato `hh:mm:ss`
     */
    fun getDurationBreakdown(millis: Long): String {
        // Negative input is shown as zero. Hours have no 24 cap, so 90_000_000 ms gives
        // "25:00:00", and 3_725_000 ms gives "01:02:05".
        if (millis < 0) {
            return "00:00:00"
        }

        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        var remaining = millis - TimeUnit.HOURS.toMillis(hours)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(remaining)
        remaining -= TimeUnit.MINUTES.toMillis(minutes)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(remaining)

        val h = String.format("%02d", hours);
        val m = String.format("%02d", minutes);
        val s = String.format("%02d", seconds);

        return "$h:$m:$s"
    }

    /**
     * Retorna uma [String] que representa o tempo decorrido a partir da thread em milisegundos com o formato em minutos
     *
     * @return [String] com a data no formato `mm:ss`
     */
    fun getDurationBreakdownMinutes(millis: Long): String {
        if (millis < 0) {
            return "00:00"
        }

        // Minutes have no 60 cap, so 3_725_000 ms gives "62:05".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis - TimeUnit.MINUTES.toMillis(minutes))

        val m = String.format("%02d", minutes);
        val s = String.format("%02d", seconds);

        return "$m:$s"
    }

    fun getFormatedDateFromMillis(milliseconds: Long): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val today: Long = calendar.timeInMillis

        calendar.time = Date(milliseconds)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val messageDate: Long = calendar.timeInMillis

        // Both instants are cut to local midnight first, so the difference counts calendar days,
        // not 24-hour spans. A message from 23:50 yesterday, read at 00:10, gives 1.
        val days = Math.round((today - messageDate) / (1000.0 * 60 * 60 * 24)).toInt()
        val defaultFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)

        // 0 means today and 1 means yesterday. From 2 to 7, the weekday is put before the medium
        // date. Anything else, including a future date with a negative count, shows only the
        // medium date.
        return when (days) {
            0 -> {
                CoreInjector.coreComponent.context.resources.getString(R.string.today)
            }
            1 -> {
                CoreInjector.coreComponent.context.resources.getString(R.string.yesterday)
            }
            in 2..7 -> { getAbbrWeekDayStr(Date(milliseconds)) + " - " + defaultFormat.format(Date(milliseconds))
            }
            else -> { defaultFormat.format(Date(milliseconds))
            }
        }
    }

    /**
     * Retorna uma [String] que representa uma data no formato: `HH:mm`
     *
     * @return [String] com a data no formato `HH:mm`
     */
    fun getHourMinStr(date: Date): String {
        return getFormattedStr(date, "HH:mm")
    }

    /**
     * Retorna uma [String] que será apenas o mes de uma data
     *
     * @return `07-12-2018` -> `12`
     */
    fun getMonthStr(date: Date): String {
        return getFormattedStr(date, "MM")
    }

    /**
     * This returns the current instant, not the end of the day.
     */
    fun getTodayFinal(): Long {
        val today = Calendar.getInstance()
        return today.timeInMillis
    }

    /**
     * Local midnight of the current day in the default zone.
     */
    fun getTodayInitial(): Long {
        val today = Calendar.getInstance()
        today.set(Calendar.HOUR_OF_DAY, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MILLISECOND, 0)
        return today.timeInMillis
    }

    /**
     * Retorna uma [String] que será apenas o ano de uma data
     *
     * @return `07-12-2018` -> `2018`
     */
    fun getYearStr(date: Date): String {
        return getFormattedStr(date, "yyyy")
    }
    //endregion

    /**
     * Método para gerar string para data local.
     *
     * @return `String` no formato yyyy-MM-dd HH:mm:ss
     */
    fun millisToMySQLDate(milliseconds: Long): String {
        val format = isO8601SimpleDateFormat()
        return format.format(Date(milliseconds))
    }

    /**
     * Método para gerar String para hora local.
     *
     * @return `String` no formato curto de hora do locale da aplicação
     */
    fun millisToSimpleTime(millis: Long): String {
        // The time style follows the first locale of the application configuration, not
        // Locale.getDefault().
        val locale = ConfigurationCompat.getLocales(CoreInjector.coreComponent.application.resources.configuration)[0]
        return DateFormat
            .getTimeInstance(DateFormat.SHORT, locale)
            .format(Date(millis))
    }

    /**
     * Método para converter String que representa a data no padrão ISO8601 para um objeto Date.
     *
     * @return `Date`
     */
    fun parseISO8601ToDate(date: String): Date? {
        val format = isO8601SimpleDateFormat()
        try {
            // parse reads from the start of the string and does not require all of it to be used.
            // On failure this returns null.
            return format.parse(date)
        } catch (e: ParseException) {
            Log.e(e.message, e.toString())
        }
        return null
    }

    /**
     * Método para converter String que representa a hora minuto no formato HH:mm.
     *
     * @return `Calendar`
     */
    fun parseTimeToCalendar(timeString: String): Calendar {
        // This expects "H:mm" or "HH:mm". With no ':' the index 1 lookup throws, and a part that
        // is not a number makes toInt throw.
        val hours: Int = timeString.split(":".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()[0].toInt()
        val minutes: Int = timeString.split(":".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()[1].toInt()
        val calendar: Calendar = Calendar.getInstance()
        // The date part is kept as the current day in the default zone. Only the time of day is
        // replaced.
        calendar.setTimeInMillis(System.currentTimeMillis())
        calendar.set(Calendar.HOUR_OF_DAY, hours)
        calendar.set(Calendar.MINUTE, minutes)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    fun parseToCommunityDate(date: String): Date? {
        val tz = TimeZone.getTimeZone("UTC")
        // The trailing 'Z' is matched as a literal, not read as a zone. The text is read as UTC
        // only because of the timeZone set below. On a ParseException this returns null.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        try {
            df.timeZone = tz
            return df.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return null
    }

    fun parseToMillis(date: String): Long? {
        val tz = TimeZone.getTimeZone("UTC")
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        try {
            df.timeZone = tz
            // Same pattern and zone as parseToCommunityDate, but this returns epoch millis. It
            // returns null when parsing fails.
            return df.parse(date).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return null
    }

    fun calculateDaysPassed(recentDateMillis: Long?, oldDateMillis: Long?): Long {
        // A null argument makes !! throw a NullPointerException.
        return (recentDateMillis!! - oldDateMillis!!) / (1000 * 60 * 60 * 24)
    }
}
