/*
 * Carries completed minutes and start and finish timestamps, serialized by Gson under snake_case
 * keys; minutesCompleted defaults to 1.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class ProtocolStopRequest(
        @SerializedName("minutes_completed")
        val minutesCompleted: Int = 1,
        @SerializedName("finished_at")
        val finishedAt: String = "",
        @SerializedName("started_at")
        val startedAt: String = ""
)
