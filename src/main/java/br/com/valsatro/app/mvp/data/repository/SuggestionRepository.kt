/*
 * Repository between the suggestion screens and two sources. The read and generate calls pass
 * straight through to SuggestionApi. The diary methods wrap writes to OrmanDataBaseDataSource in
 * Single.fromCallable, so nothing is written until the Single is subscribed, and the write runs on
 * whatever scheduler it is subscribed on.
 */
package br.com.valsatro.app.mvp.data.repository

import android.content.Context
import br.com.valsatro.app.model.Food
import br.com.valsatro.app.mvp.data.database.OrmanDataBaseDataSource
import br.com.valsatro.app.mvp.data.model.GenerateSuggestionBody
import br.com.valsatro.app.mvp.data.model.MenuListEntity
import br.com.valsatro.app.mvp.data.model.SuggestionResultEntity
import br.com.valsatro.app.mvp.data.model.response.BaseResponse
import br.com.valsatro.app.mvp.data.network.api.SuggestionApi
import br.com.valsatro.app.mvp.presentation.suggestion.SuggestionFoodViewModel
import br.com.valsatro.app.mvp.presentation.suggestion.SuggestionRequest
import br.com.valsatro.app.mvp.presentation.suggestion.SuggestionResultViewModel
import io.reactivex.Single
import java.util.Date
import javax.inject.Inject

/**
 * Suggested menus come from the server; adding them to the diary writes the app's database.
 */
class SuggestionRepository @Inject constructor(
    private val suggestionApi: SuggestionApi,
    private val ormanDataBaseDataSource: OrmanDataBaseDataSource,
    context: Context
) : BaseRepository(context) {

    fun retrieveSuggestionDay(request: SuggestionRequest): Single<SuggestionResultEntity> =
        suggestionApi.retrieveSuggestionDay(request)

    fun changeSuggestionDay(request: SuggestionRequest): Single<SuggestionResultEntity> =
        suggestionApi.changeSuggestionDay(request)

    fun generateSuggestions(body: GenerateSuggestionBody): Single<BaseResponse> =
        suggestionApi.generateSuggestions(body)

    fun getMenuList(): Single<MenuListEntity> = suggestionApi.getMenuList()

    /** Every food of every meal shown (empty cards skipped) is logged on date. */
    fun addAllFoodsByMealToDiary(suggestions: SuggestionResultViewModel, date: Date): Single<Unit> = Single.fromCallable {
        // Results whose isEmpty is true are dropped first. For the rest, the meal id is read from
        // meal.meal.meal and narrowed with toInt, and each food is logged under it. If one write
        // throws, the loop stops and the Single fails; nothing here undoes foods already logged.
        suggestions.results.filter { !it.isEmpty }.forEach { meal ->
            meal.foodViewModels.forEach { addFood(it, meal.meal.meal.toInt(), date) }
        }
    }

    /**
     * The caller picks the meal id. An empty list writes nothing and still succeeds with Unit.
     */
    fun addFoodsByMealToDiary(foods: List<SuggestionFoodViewModel>, meal: Int, date: Date): Single<Unit> = Single.fromCallable {
        foods.forEach { addFood(it, meal, date) }
    }

    /** The food stored on the device, for its detail screen; the meal is the screen's. */
    fun addItemFoodByMealToDiary(food: SuggestionFoodViewModel, meal: Long): Single<Single<Food>>? =
        Single.fromCallable { ormanDataBaseDataSource.storeFood(food.food, food.measure) }

    /**
     * Only the food, its measure and its amount are taken from the view model, together with the
     * given meal and date.
     */
    private fun addFood(food: SuggestionFoodViewModel, meal: Int, date: Date) {
        ormanDataBaseDataSource.addFoodLog(food.food, food.measure, food.amount, meal, date)
    }
}
