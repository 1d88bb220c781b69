package br.com.valsatro.app.mvp.data.model

import br.com.valsatro.app.api.RxApi.model.RxFood
import br.com.valsatro.app.api.RxApi.model.RxMeasure

/**
 * A food of a suggested meal: amount of the measure.
 */
data class SuggestionFoodEntity(
    var food: RxFood = RxFood(),
    var measure: RxMeasure = RxMeasure(),
    var amount: Double = 0.0
)
