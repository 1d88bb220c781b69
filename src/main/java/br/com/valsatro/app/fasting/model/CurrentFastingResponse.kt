/*
 * Gson model of the current tracking reply: the nullable fields may be missing from the JSON,
 * while currentTracking is declared non-null and holds the running period and its durations.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class CurrentFastingResponse(
    @SerializedName("succes") val success: Boolean = false,
    @SerializedName("current_tracking") val currentTracking: CurrentTracking,
    @SerializedName("next_fasting_period") val nextFastingPeriod: NextFastingPeriod?,
    @SerializedName("last_fasting_period") val lastFastingPeriod: LastFastingPeriod?,
    @SerializedName("fastings_completed") val fastingCompleted: Int?,
    @SerializedName("card_color") val cardColor: String?
)
