/*
 * Holds a user's fasting statistics and recent period lists, read from JSON by Gson.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

/**
 * Fields without an annotation match JSON keys by their own names.
 */
class FastingHistory(
    val completedFastings: Int,
    @SerializedName("averageDurationInMinutes")
    val completedFastingsAverage: Int,
    val incompletedFastings: Int,
    val longestFasting: Int,
    val lastPeriods: List<FastingBarPeriod>,
    val lastPeriodCards: List<FastingCardPeriod>

)
