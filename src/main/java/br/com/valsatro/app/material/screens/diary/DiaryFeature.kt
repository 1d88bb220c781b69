package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A row of the diary's feature list: a "title" or a "button" opening actionUrl.
 */
class DiaryFeature : Serializable {

    @SerializedName("type")
    var featureType: String? = null

    @SerializedName("key")
    var key: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("subtitle")
    var subtitle: String? = null

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("action_url")
    var actionUrl: String? = null
}
