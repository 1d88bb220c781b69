package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The meals of a diary day, one per meal of model.consts.Meal in its order. A meal left null is
 * not sent, so a request carries only the meals it sets; the diary day the server answers holds
 * all eight.
 */
class MealDetail : Serializable {

    @SerializedName("breakfast")
    var breakfast: MealLogDetail? = null

    @SerializedName("morning_snack")
    var morningSnack: MealLogDetail? = null

    @SerializedName("lunch")
    var launch: MealLogDetail? = null

    @SerializedName("afternoon_snack")
    var afternoon: MealLogDetail? = null

    @SerializedName("dinner")
    var dinner: MealLogDetail? = null

    @SerializedName("night_snack")
    var nightSnack: MealLogDetail? = null

    @SerializedName("pre_training_snack")
    var preTrainingSnack: MealLogDetail? = null

    @SerializedName("post_training_snack")
    var postTrainingSnack: MealLogDetail? = null
}
