/*
 * Holds one started_at timestamp string for Gson, empty when not supplied.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class ProtocolTracking(
        @SerializedName("started_at")
        val startedAt: String = ""
)
