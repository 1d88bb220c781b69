/*
 * Immutable period summary: id, label, start and end text, color, duration.
 */
package br.com.valsatro.app.fasting.model

class FastingCardPeriod(
    val id: Int,
    val periodLabel: String,
    val startDate: String,
    val endDate: String,
    val bgColor: String,
    val fastingDuration: Double
)
