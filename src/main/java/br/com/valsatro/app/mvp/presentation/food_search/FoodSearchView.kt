package br.com.valsatro.app.mvp.presentation.food_search

import br.com.valsatro.app.mvp.presentation.common.model.ErrorViewModel
import br.com.valsatro.app.mvp.presentation.food_detail.FoodViewModel

/**
 * The food search screen: a loading state, the foods found, or why the search failed.
 */
interface FoodSearchView {
    fun displayLoading()

    fun dismissLoading()

    fun setFoods(foods: List<FoodViewModel>)

    fun displayError(error: ErrorViewModel)
}
