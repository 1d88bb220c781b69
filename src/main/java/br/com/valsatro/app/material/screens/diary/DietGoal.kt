package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The goals of a diary day.
 */
class DietGoal : Serializable {

    @SerializedName("exercises")
    var exercises: Exercises = Exercises()
}
