package br.com.valsatro.app.mvp.data.model

/**
 * A day's suggested menu: one item per meal, and the menu chosen by the user (null if none).
 */
data class SuggestionResultEntity(var results: SuggestionItemsEntity? = null)

data class SuggestionItemsEntity(
    var items: MutableList<SuggestionMealEntity> = mutableListOf(),
    var menu: SuggestionMenuEntity? = null
)

/** meal is the Meal ordinal. */
data class SuggestionMealEntity(
    var meal: Int = 0,
    var foods: MutableList<SuggestionFoodEntity> = mutableListOf()
)

/** deeplink is the route that sets the diet to this menu's value. */
data class SuggestionMenuEntity(
    var name: String = "",
    var methodology: String = "",
    var value: Double = 0.0,
    var measure: String = "",
    var deeplink: String? = null
)
