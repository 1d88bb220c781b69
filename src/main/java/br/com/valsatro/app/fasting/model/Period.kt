/*
 * One fasting period with its status, completed minutes and start and finish times, read from
 * JSON.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys fall back to false, 0 or empty strings.
 */
data class Period(
    @SerializedName("current_flag")
    val flag: Boolean = false,
    @SerializedName("status")
    val status: String = "",
    @SerializedName("minutes_completed")
    val minutesCompleted: Int = 0,
    @SerializedName("started_at")
    val startedAt: String = "",
    @SerializedName("finished_at")
    val finishedAt: String = ""
)
