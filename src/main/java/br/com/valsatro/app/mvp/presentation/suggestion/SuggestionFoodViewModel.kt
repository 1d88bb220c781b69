/*
 * Holds the display state of one suggested food, built by SuggestionFoodViewModelMapper and shown
 * by the card adapter.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import br.com.valsatro.app.api.RxApi.model.RxFood
import br.com.valsatro.app.api.RxApi.model.RxMeasure

data class SuggestionFoodViewModel(
        var food: RxFood = RxFood(),
        var measure: RxMeasure = RxMeasure(),
        var amount: Double = 0.0,
        var foodInfo: String = "",
        var measureWithAmount: String = "",
        var totalAmount: Double = 0.0,
        var isRecipe: Boolean = false,
        var meal: Int = 0
)
