/*
 * Query for a suggestion day or a meal swap, where meal is the index changeSuggestionDay replaces.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

data class SuggestionRequest(var date: String? = null,
                             var dietType: String? = null,
                             var energy: String? = null,
                             var meal: Int? = null)
