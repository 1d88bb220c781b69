/*
 * Gson model keeping a reply's success field as text.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class DefaultResponse(
    @SerializedName("success") val success: String = ""
)
