package br.com.valsatro.app.material.screens.diary

import java.io.Serializable

/**
 * A meal's totals, rounded, and how many foods make them; carbLiq is carbohydrate less fiber.
 */
class FoodsNutrients(
    var calories: Int = 0,
    var carbohydrate: Int = 0,
    var carbLiq: Int = 0,
    var protein: Int = 0,
    var fat: Int = 0,
    var fiber: Int = 0,
    var foodCount: Int = 0
) : Serializable
