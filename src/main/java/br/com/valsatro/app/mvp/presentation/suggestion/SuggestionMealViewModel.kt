/*
 * Holds a meal's id, name and date for the suggestion screen.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import java.util.Date

data class SuggestionMealViewModel(
        var meal: Long = 0,
        var name: String = "",
        var date: Date? = Date()
)
