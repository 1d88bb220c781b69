package br.com.valsatro.app.material.screens.diary

import br.com.valsatro.app.api.model.FoodLogApi
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

/**
 * One food log of a meal as the meal log JSON gives it: the amount eaten in a measure, its weight
 * and the food with the nutrients of that amount.
 */
class Foods : Serializable {

    /** The food log's server id. */
    @SerializedName("id")
    var id = 0

    @SerializedName("amount")
    var amount = 0f

    @SerializedName("grams")
    var grams = 0

    @SerializedName("measure")
    var measure: Measure = Measure()

    @SerializedName("food")
    var foodDescription: FoodsDescription = FoodsDescription()

    /** Set when the user removes the food; the saved meal log drops it on the server. */
    @SerializedName("removed_at")
    var removedAt: String? = null

    class Measure : Serializable {

        @SerializedName("id")
        var id = 0

        @SerializedName("description")
        var description = ""
    }

    /** The food log for the edit screens, which read it from the "FOOD_LOG_EXTRAS" extra. */
    fun toFoodLogApi(date: Date, meal: Int, food: FoodsDescription): FoodLogApi {
        val foodLog = FoodLogApi()
        foodLog.id = id
        foodLog.foodId = food.id
        foodLog.measureId = measure.id
        foodLog.amount = amount
        foodLog.meal = meal
        foodLog.date = date
        return foodLog
    }
}
