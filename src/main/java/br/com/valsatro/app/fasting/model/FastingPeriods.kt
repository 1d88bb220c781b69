/*
 * One scheduled fasting period for a weekday, with snake_case JSON keys mapped onto differently
 * named properties.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON keep 0 or an empty string.
 */
data class FastingPeriods(
    @SerializedName("week_day")
    val weekDayPosition: Int = 0,
    @SerializedName("protocol_duration_in_minutes")
    val durationInMinutes: Int = 0,
    @SerializedName("expected_duration_in_minutes")
    val durationInMinutesAPI: Int = 0,
    @SerializedName("should_start_at")
    val hourStart: String = "",
    @SerializedName("started_at")
    val hourStartApi: String = "",
    @SerializedName("should_end_at")
    val hourEnds: String = ""
)
