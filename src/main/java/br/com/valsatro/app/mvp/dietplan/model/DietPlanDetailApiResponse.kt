package br.com.valsatro.app.mvp.dietplan.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One diet plan with its advantages.
 */
class DietPlanDetailApiResponse : Serializable {

    @SerializedName("diet")
    var diet: DietPlanDetailApiModel = DietPlanDetailApiModel()
}
