package br.com.valsatro.app.mvp.data.database

import android.content.Context
import br.com.valsatro.app.api.RxApi.model.RxFood
import br.com.valsatro.app.api.RxApi.model.RxMeasure
import br.com.valsatro.app.model.Food
import br.com.valsatro.app.model.FoodLog
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import io.reactivex.Single
import java.util.Date
import javax.inject.Inject

/**
 * Writes suggested foods to the app's own database (orman): the foods, and logs in the diary.
 */
class OrmanDataBaseDataSource @Inject constructor(@ActivityContext private val context: Context) {

    private val gson = Gson()

    private fun json(value: Any): LinkedTreeMap<*, *> = gson.fromJson(gson.toJsonTree(value), LinkedTreeMap::class.java)

    /** Logs amount of the measure of the food in the meal (ordinal) on date; it is then synced. */
    fun addFoodLog(food: RxFood, measure: RxMeasure, amount: Double, meal: Int, date: Date) {
        FoodLog.addUpdateFromJson(json(mapOf("food" to food, "measure" to measure, "amount" to amount)), meal, date)
    }

    /** The stored food (stored first when new), with the measure. */
    fun storeFood(food: RxFood, measure: RxMeasure): Single<Food> =
        Food.getSingleFromJson(mapOf("food" to food, "measures" to listOf(measure)))
}
