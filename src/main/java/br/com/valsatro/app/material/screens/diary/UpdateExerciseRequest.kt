/*
 * Request body sent by Gson as "exercise_duration"; the empty constructor leaves zero, the other
 * sets the given duration.
 */
package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UpdateExerciseRequest : Serializable {

    @SerializedName("exercise_duration")
    var exerciseDuration: Double = 0.toDouble()

    constructor()

    constructor(exerciseDuration: Double) {
        this.exerciseDuration = exerciseDuration
    }
}
