/*
 * Maps a response's user_fasting_plan object to UserPeriod, beside a success flag defaulting to
 * true.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class ProtocoldetailNewResponse(

        @SerializedName("user_fasting_plan")
        val userProtocolPeriod: UserPeriod,
        @SerializedName("success")
        val success:Boolean = true
)
