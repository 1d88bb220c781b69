/*
 * Mirrors ProtocolStopRequest's three snake_case fields, except that minutesCompleted defaults to
 * 0, not 1, when a caller omits it.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class SaveFastingRequest(
        @SerializedName("minutes_completed")
        val minutesCompleted: Int = 0,
        @SerializedName("finished_at")
        val finishedAt: String = "",
        @SerializedName("started_at")
        val startedAt: String = ""
)
