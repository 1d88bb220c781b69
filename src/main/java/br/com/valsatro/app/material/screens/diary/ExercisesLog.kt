package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One exercise logged in a diary day. An entry sent back with "removed" set is deleted.
 */
class ExercisesLog : Serializable {

    @SerializedName("date")
    var date: String = ""

    /**
     * In minutes.
     */
    @SerializedName("duration")
    var duration: Double = 0.toDouble()

    @SerializedName("exercise")
    var exerciseDetail: ExerciseItemApi = ExerciseItemApi()

    @SerializedName("removed")
    var removed: String? = null
}
