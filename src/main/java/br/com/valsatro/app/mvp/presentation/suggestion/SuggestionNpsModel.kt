package br.com.valsatro.app.mvp.presentation.suggestion

/**
 * The remote setting "suggestion_nps": the answer buttons offered under the menu.
 */
data class SuggestionNpsModel(var btnList: List<SuggestionNpsButton> = listOf())

/** An answer: its label and the route a tap opens. */
data class SuggestionNpsButton(var text: String = "", var deeplink: String = "")
