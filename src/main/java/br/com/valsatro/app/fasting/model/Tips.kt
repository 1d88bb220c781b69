/*
 * Gson-mapped titled group of tips, with JSON "items" read into tipList.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

data class Tips(
    @SerializedName("title")
    val title: String = "",

    @SerializedName("items")
    val tipList: ArrayList<TipsList>
)
