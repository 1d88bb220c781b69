package br.com.valsatro.app.util

import kotlin.math.roundToInt

/** Rounding of nutrient amounts as shown: whole numbers, an unknown amount (-1) as none, net carbs never below zero. */
enum class Nutrients {
    HELPER;

    fun roundNutrients(value: Float): Int = maxOf(0f, value).roundToInt()

    /** Net carbs: carbohydrate less fiber. */
    fun roundNutrients(carbohydrate: Float, fiber: Float): Int = maxOf(0f, carbohydrate - maxOf(0f, fiber)).roundToInt()
}
