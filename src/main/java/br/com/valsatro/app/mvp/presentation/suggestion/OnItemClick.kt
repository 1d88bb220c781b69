package br.com.valsatro.app.mvp.presentation.suggestion

/**
 * A tap on a suggested food or recipe of a meal card.
 */
interface OnItemClick {
    fun onItemClicked(mealOrdinal: Long, foodId: Long, recipe: Boolean, amount: Double)
}
