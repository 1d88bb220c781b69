package br.com.valsatro.app.material.screens.weight

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Answer of a weighing created or deleted: its server id.
 */
class UpdateCreateOrDeleteWeightResponse : Serializable {

    @SerializedName("id")
    var id: Int = 0
}
