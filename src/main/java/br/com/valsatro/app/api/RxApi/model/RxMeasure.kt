package br.com.valsatro.app.api.RxApi.model

/**
 * A measure of a food: its name and how many grams it weighs.
 */
data class RxMeasure(
    var measure: String = "",
    var amount: Double = 0.0
)
