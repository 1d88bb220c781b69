/*
 * Gson-mapped fasting plan for a user, with plan id, two background colour strings, texts, default
 * periods and two tip groups.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

/**
 * Both salesArguments and tipList reuse the Tips shape, so each is a titled list of
 * icon-and-description entries.
 */
data class UserPeriod(
    @SerializedName("user_fasting_plan_id")
    val id: Long = 1,

    @SerializedName("bg_color1")
    val bgColor1: String? = "#FD1E38",

    @SerializedName("bg_color2")
    val bgColor2: String? = "#FD1E38",

    @SerializedName("title")
    val title: String = "",

    @SerializedName("description")
    val description: String? = "",

    @SerializedName("sales_arguments")
    val salesArguments: Tips,

    @SerializedName("periods")
    val defaultPeriods: ArrayList<FastingPeriods>,

    @SerializedName("fasting_tips")
    val tipList: Tips
)
