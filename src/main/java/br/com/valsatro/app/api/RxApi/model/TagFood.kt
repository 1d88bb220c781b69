package br.com.valsatro.app.api.RxApi.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A tag of a food (vegan, fasting...), with a page that explains it.
 */
data class TagFood(
    val id: Int,
    val name: String,
    val description: String,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("icon_url") val iconUrl: String,
    val color: String,
    @SerializedName("detail_url") val detailUrl: String
) : Serializable
