package br.com.valsatro.app.mvp.dietplan.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A diet plan the backend offers: its name, what it is and its advantages.
 */
class DietPlanDetailApiModel : Serializable {

    @SerializedName("id")
    var id: Long = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("advantages")
    var advantages: List<String> = ArrayList()
}
