package br.com.valsatro.app.material.screens.weight

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One weighing: amount in kg, date as a UTC instant "yyyy-MM-dd'T'HH:mm:ss'Z'". id is 0 until
 * the server gave one.
 */
class WeightModel(
        @SerializedName("amount") var amount: Float,
        @SerializedName("date") var date: String
) : Serializable {

    @SerializedName("id")
    var id: Int = 0
}
