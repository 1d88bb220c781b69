/*
 * Reply with a success flag and the durations a user may pick for a free protocol.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class FreeProtocolDuration (
    @SerializedName("possible_durations")
    val userProtocolPeriod: ArrayList<Int>,
    @SerializedName("success")
    val success: Boolean
)
