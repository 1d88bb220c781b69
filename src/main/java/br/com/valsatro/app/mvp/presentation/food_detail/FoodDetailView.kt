package br.com.valsatro.app.mvp.presentation.food_detail

/**
 * The food detail screen: shows the food its presenter loaded, or the failure.
 */
interface FoodDetailView {
    fun setFood(food: FoodViewModel)

    fun displayError(throwable: Throwable)
}
