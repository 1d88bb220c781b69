/*
 * Fasting window with a duration and start and end hours, read from JSON.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

/**
 * A missing duration_in_minutes defaults to 720.0 minutes, which is 12 hours.
 */
data class Periods(
    @SerializedName("duration_in_minutes")
    val durationInMinutes: Double = 720.0,
    @SerializedName("hour_starts")
    val hourStarts: String = "",
    @SerializedName("hour_ends")
    val hourEnds: String = ""
)
