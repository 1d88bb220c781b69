/*
 * Holds one suggestion card's data: meal, foods and nutrient totals, plus flags that collapse the
 * card or enable its food list.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

data class SuggestionDetailViewModel(
        var id: Long = 0L,
        var meal: SuggestionMealViewModel = SuggestionMealViewModel(),
        var foodViewModels: List<SuggestionFoodViewModel> = arrayListOf(),
        var totalNutritionalInfo: TotalNutritionalInfo = TotalNutritionalInfo(),
        var totalCarbsFood: String = "",
        var isEmpty: Boolean = false,
        var isUserPremium: Boolean = false
)
