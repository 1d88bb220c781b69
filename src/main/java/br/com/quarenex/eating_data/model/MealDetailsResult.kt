package br.com.quarenex.eating_data.model

/** A meal to edit: the kinds of meal it may be, the meal and its food items. */
class MealDetailsResult(val types: List<MealType>, val meal: Meal, val items: List<FoodItem>?)

/** A kind of meal: text is shown, value is Meal.type. */
class MealType(val text: String?, val value: String?)

/** A food item of a meal, removed by its id. */
class FoodItem(val id: Int, val title: String?, val description: String?)
