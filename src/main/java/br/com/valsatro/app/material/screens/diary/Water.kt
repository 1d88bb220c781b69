/*
 * Serializable Gson holder for a water amount, zero when omitted.
 */
package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Water : Serializable {
    @SerializedName("amount")
    var amount: Double = 0.toDouble()
}
