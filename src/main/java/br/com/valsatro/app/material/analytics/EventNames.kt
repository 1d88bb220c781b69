package br.com.valsatro.app.material.analytics

import br.com.valsatro.app.model.consts.Meal

/**
 * The text from [start] to [end], or to its own end when it is shorter.
 */
fun String.safeSubstring(start: Int, end: Int): String = substring(start, minOf(end, length))

/**
 * The meal's part of an event name, the same key that logReminderChanged gives the meal's reminder.
 */
fun getPlgName(meal: Meal): String = when (meal) {
    Meal.Breakfast -> "breakfast"
    Meal.MorningSnack -> "morning_snack"
    Meal.Lunch -> "lunch"
    Meal.AfternoonSnack -> "afternoon_snack"
    Meal.Dinner -> "dinner"
    Meal.Supper -> "midnight_meal"
    Meal.PreTrain -> "pre_workout"
    Meal.PosTrain -> "post_workout"
}
