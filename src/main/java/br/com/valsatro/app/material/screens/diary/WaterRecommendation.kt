/*
 * Serializable Gson holder for a recommended water amount, mapped from "water_amount"; the empty
 * constructor leaves zero.
 */
package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class WaterRecommendation : Serializable {

    @SerializedName("water_amount")
    var waterAmount: Double = 0.toDouble()

    constructor()

    constructor(waterAmount: Double) {
        this.waterAmount = waterAmount
    }
}
