/*
 * Describes one fasting protocol as Gson maps it from JSON, pairing snake_case keys such as
 * icon_image_url with camelCase properties through @SerializedName.
 */
package br.com.valsatro.app.fasting.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default except periods, so any caller building a Protocol must pass that
 * list explicitly.
 */
data class Protocol(
        val id: Long = 0L,
        val title: String = "16-8",
        val description: String = "",
        @SerializedName("icon_image_url")
        val iconImageUrl: String = "",
        @SerializedName("image_url")
        val imageUrl: String = "",
        @SerializedName("bg_color1")
        val bgColor1: String = "#FF8956",
        @SerializedName("premium")
        val premiumLabel: Boolean = false,
        @SerializedName("bg_color2")
        val bgColor2: String = "#FF8956",
        val locked: Boolean = false,
        val level: Int = 1,
        @SerializedName("duration_in_days")
        val durationInDays: Int = 1,
        @SerializedName("amount_hours")
        val amountHours: Int = 1,
        val periods: List<Periods>
)
