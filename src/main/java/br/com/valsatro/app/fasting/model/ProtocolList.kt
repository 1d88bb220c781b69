/*
 * Wraps the JSON array under the fasting_protocols key into a list of Protocol objects.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class ProtocolList(
        @SerializedName("fasting_protocols")
        val fastingProtocols: ArrayList<Protocol>
)
