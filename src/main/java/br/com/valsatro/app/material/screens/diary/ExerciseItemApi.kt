package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One exercise of the catalogue; also the detail of a logged exercise, where only the id is sent.
 */
class ExerciseItemApi : Serializable {

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("description")
    var description: String = ""
}
