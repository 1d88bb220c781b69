package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The exercise catalogue the add screen searches.
 */
class ExerciseList : Serializable {

    @SerializedName("exercises")
    var exercises: List<ExerciseItemApi> = ArrayList()
}
