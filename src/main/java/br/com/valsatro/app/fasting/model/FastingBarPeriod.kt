/*
 * Per-date goal and accomplished values, held as immutable properties.
 */
package br.com.valsatro.app.fasting.model

class FastingBarPeriod(
    val date: String,
    val goal: Int,
    val accomplished: Int
)
