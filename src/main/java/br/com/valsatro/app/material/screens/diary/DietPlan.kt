package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The user's plan as the diary day carries it.
 */
class DietPlan : Serializable {

    /**
     * In minutes.
     */
    @SerializedName("exercise_duration")
    var exerciseDuration: Double = 0.toDouble()
}
