/*
 * Holds one food item's data in a mutable data class: nutrient values both as text and as floats,
 * a list of measures, and several text fields.
 */
package br.com.valsatro.app.mvp.presentation.food_detail

import br.com.valsatro.app.mvp.presentation.food_search.MeasureViewModel

/**
 * Every property has a default, so a no-argument instance can be filled in later; nothing here
 * keeps a text field in step with its float, so callers must set both.
 */
data class FoodViewModel(
    var idApi: Long = 0,
    var description: String = "",
    var energyStr: String = "",
    var carbohydrateStr: String = "",
    var fatStr: String = "",
    var proteinStr: String = "",
    var fiberStr: String = "",
    var energy: Float = 0.0f,
    var carbohydrate: Float = 0.0f,
    var fat: Float = 0.0f,
    var protein: Float = 0.0f,
    var fiber: Float = 0.0f,
    var measure: MutableList<MeasureViewModel> = mutableListOf(),
    var howToBurn: String = "",
    var referenceWalk: String = "",
    var referenceRun: String = "",
    var referenceBike: String = "",
    var totalEnergy: String = "",
    var amountStr: String = "",
    var amount: Float = 0.0f,
    var amountFraction: String = "",
    var energyRecomendation: String = ""
)
