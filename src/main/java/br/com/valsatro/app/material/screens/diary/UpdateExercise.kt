/*
 * Gson body holding one float, serialized under "amount".
 */
package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UpdateExercise : Serializable {

    @SerializedName("amount")
    var amount: Float = 0f
}
