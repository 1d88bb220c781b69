/*
 * Gson model of the running fasting period, its optional title and two minute-based durations read
 * from separate JSON keys.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class CurrentTracking(
    @SerializedName("period") val period: Period,
    @SerializedName("title") val title: String?,
    @SerializedName("protocol_duration_in_minutes") val expectedDuration: Int,
    @SerializedName("expected_duration_in_minutes")
    val durationInMinutesAPI: Int = 0
)
