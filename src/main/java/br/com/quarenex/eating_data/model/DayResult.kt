package br.com.quarenex.eating_data.model

/**
 * One day of eating: the recommendations card (null when there is none) or the summary, the
 * add-meal menu and the day's meals.
 */
class DayResult(
    val recommendation: List<Recommendation>?,
    val summary: List<PairEating>?,
    val types: MealTypeMenu,
    val meals: List<Meal>?
)
