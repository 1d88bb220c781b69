package br.com.valsatro.app.mvp.diary.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A suggestion text for one meal (the ordinal of model.consts.Meal).
 */
class MealSuggestion : Serializable {

    @SerializedName("meal")
    var meal: Int = 0

    @SerializedName("text")
    var text: String = ""
}
