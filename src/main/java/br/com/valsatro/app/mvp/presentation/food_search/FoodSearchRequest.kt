package br.com.valsatro.app.mvp.presentation.food_search

import com.google.gson.annotations.SerializedName

/**
 * Body of foods/search: the text, the page (from 0), the meal being filled and the ids of the
 * foods already logged in it, comma separated.
 */
data class FoodSearchRequest(
    val query: String,
    val page: Int,
    val meal: Int,
    @SerializedName("food_logs") val foodLogs: String
)
