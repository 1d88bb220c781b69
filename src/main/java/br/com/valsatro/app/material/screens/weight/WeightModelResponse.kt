package br.com.valsatro.app.material.screens.weight

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A page of the user's weighings, newest first.
 */
class WeightModelResponse : Serializable {

    @SerializedName("weight_list")
    var weightList: MutableList<WeightModel> = ArrayList()
}
