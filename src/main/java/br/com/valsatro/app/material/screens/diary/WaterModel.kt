package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One water entry of a diary day. An entry sent back with "removed" set is deleted.
 */
class WaterModel : Serializable {

    /**
     * In ml.
     */
    @SerializedName("amount")
    var amount: Int = 0

    @SerializedName("date")
    var date: String = ""

    @SerializedName("removed")
    var removed: String? = null

    constructor()

    constructor(amount: Int, date: String) {
        this.amount = amount
        this.date = date
    }
}
