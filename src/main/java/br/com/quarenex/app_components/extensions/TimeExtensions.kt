/*
 * Formats a calendar's hour and minute as zero-padded 24-hour "HH:mm" text; null gives "00:00".
 */
package br.com.quarenex.app_components.extensions

import java.util.Calendar

fun Calendar?.toTimeOfDay(): String {
    val hour = String.format("%02d:%02d",
            this?.get(Calendar.HOUR_OF_DAY) ?: 0,
            this?.get(Calendar.MINUTE) ?: 0)

    return hour
}
