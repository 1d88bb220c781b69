package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Body that updates some meals of a diary day; the meals left null stay as they are.
 */
class DiaryHomeModelRequest : Serializable {

    @SerializedName("date")
    var date: String = ""

    @SerializedName("meals")
    var meals: MealDetail = MealDetail()
}
