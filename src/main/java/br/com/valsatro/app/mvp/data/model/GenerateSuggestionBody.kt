package br.com.valsatro.app.mvp.data.model

/**
 * The menu methodology ("low_carb", "valsatro") and the level chosen for it.
 */
data class GenerateSuggestionBody(
    var methodology: String = "",
    var value: Double = 0.0
)
