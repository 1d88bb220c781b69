package br.com.quarenex.eating_data.model

/** A meal of the day; type is its key among MealDetailsResult.types' values. */
class Meal(
    val name: String?,
    val imageUrl: String?,
    val nutrients: List<PairEating>?,
    val type: String?,
    val description: String?
)
