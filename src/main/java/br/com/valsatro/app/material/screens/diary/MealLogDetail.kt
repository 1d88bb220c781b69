/*
 * Serializable Gson mapping for one logged meal with its comment, counts, foods, image, meal
 * number and visibility.
 */
package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MealLogDetail: Serializable {

    @SerializedName("comment")
    var comment = ""

    @SerializedName("comments_count")
    var commentCount = 0

    /**
     * Unlike the other fields, foods has no default and stays null when the JSON omits it.
     */
    @SerializedName("foods")
    var foods: List<Foods>? = null

    @SerializedName("id")
    var id = 0

    @SerializedName("image")
    var image: String? = null

    @SerializedName("likes_count")
    var likes = 0

    @SerializedName("meal")
    var meal = 0

    @SerializedName("visibility")
    var visibility = 0
}
