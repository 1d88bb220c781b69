/*
 * Start time of a fasting period; a missing started_at key leaves it empty.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class FastingPeriodDate(
    @SerializedName("started_at")
    val hourStartApi: String = "",
)
