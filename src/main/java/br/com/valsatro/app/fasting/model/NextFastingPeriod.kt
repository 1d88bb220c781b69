/*
 * Time the next fasting should start, which may be null or empty.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class NextFastingPeriod (
    @SerializedName("should_start_at")
    val shouldStart: String? = ""
)
