/*
 * Gson-mapped single tip holding an icon image URL and description text.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class TipsList(
    @SerializedName("icon_image_url")
    val imageUrl: String = "",

    @SerializedName("description")
    val description: String = ""
)
