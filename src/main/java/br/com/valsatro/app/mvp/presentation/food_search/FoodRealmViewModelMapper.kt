package br.com.valsatro.app.mvp.presentation.food_search

import android.content.Context
import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.data.database.model.FoodRealm
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.presentation.food_detail.FoodViewModel
import br.com.valsatro.app.mvp.presentation.food_detail.MeasureViewModelMapper
import javax.inject.Inject

class FoodRealmViewModelMapper @Inject constructor(
    @ActivityContext private val context: Context,
    private val measureViewModelMapper: MeasureViewModelMapper) {

    /**
     * Search results as list rows. The energy is that of one portion: the first measure's grams
     * (100 g when the food has none) times the portion's amount, as on the detail screen.
     */
    fun map(foods: List<FoodRealm>): List<FoodViewModel> = foods.map { food ->
        val grams = food.measure.firstOrNull()?.amount ?: 100f
        FoodViewModel(
                idApi = food.idApi,
                description = food.description,
                energy = food.energy,
                energyStr = context.getString(R.string.concatKcal, Math.round(food.energy * (grams / 100f) * food.amount)),
                measure = measureViewModelMapper.map(food.measure),
                amount = food.amount
        )
    }
}
