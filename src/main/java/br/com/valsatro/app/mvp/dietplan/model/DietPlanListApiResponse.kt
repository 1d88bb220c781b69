package br.com.valsatro.app.mvp.dietplan.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The diet plans the user can choose from.
 */
class DietPlanListApiResponse : Serializable {

    @SerializedName("diets")
    var diets: List<DietPlanDetailApiModel> = ArrayList()
}
