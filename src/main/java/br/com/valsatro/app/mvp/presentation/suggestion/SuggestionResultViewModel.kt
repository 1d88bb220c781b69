package br.com.valsatro.app.mvp.presentation.suggestion

import br.com.valsatro.app.mvp.data.model.SuggestionMenuEntity

/**
 * A day's suggestion: one card per meal, the menu chosen (null if none) and the day's total.
 */
data class SuggestionResultViewModel(
        var results: List<SuggestionDetailViewModel> = listOf(),
        var menu: SuggestionMenuEntity? = null,
        var txtDescriptionTotalCarbs: String = "",
        var totalCarbs: String = ""
)
