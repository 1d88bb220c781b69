/*
 * Finish time of the most recent fasting, which may be null or empty.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class LastFastingPeriod (
    @SerializedName("finished_at")
    val lastFasting: String? = ""
)
