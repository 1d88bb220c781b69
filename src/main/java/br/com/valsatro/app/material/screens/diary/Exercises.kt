/*
 * Serializable Gson holder for one exercise duration, which is zero when the JSON omits it.
 */
package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Exercises : Serializable {
    @SerializedName("duration")
    var duration: Double = 0.toDouble()
}
