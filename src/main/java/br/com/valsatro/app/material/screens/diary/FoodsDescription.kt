package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The food of a meal's food log; the nutrients are those of the amount logged.
 */
class FoodsDescription : Serializable {

    @SerializedName("id")
    var id = 0

    @SerializedName("description")
    var description = ""

    /** "recipe" for recipes, which open the recipe screen. */
    @SerializedName("category")
    var category = ""

    @SerializedName("energy")
    var energy = 0f

    @SerializedName("carbohydrate")
    var carbohydrate = 0f

    @SerializedName("protein")
    var protein = 0f

    @SerializedName("fat")
    var fat = 0f

    @SerializedName("fiber")
    var fiber = 0f
}
