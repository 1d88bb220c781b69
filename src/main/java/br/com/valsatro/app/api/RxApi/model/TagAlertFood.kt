package br.com.valsatro.app.api.RxApi.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An alert about a food (allergen, additive...).
 */
data class TagAlertFood(
    val description: String,
    @SerializedName("image_url") val imageUrl: String
) : Serializable
