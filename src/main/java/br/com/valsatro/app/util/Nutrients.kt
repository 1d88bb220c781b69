package br.com.valsatro.app.util

import kotlin.math.roundToInt

/** Rounding of nutrient amounts as shown: whole numbers, net carbs never below zero. */
enum class Nutrients {
    HELPER;

    fun roundNutrients(value: Float): Int = value.roundToInt()

    /** Net carbs: carbohydrate less fiber. */
    fun roundNutrients(carbohydrate: Float, fiber: Float): Int = maxOf(0f, carbohydrate - maxOf(0f, fiber)).roundToInt()
}
