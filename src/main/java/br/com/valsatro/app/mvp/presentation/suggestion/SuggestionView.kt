package br.com.valsatro.app.mvp.presentation.suggestion

import br.com.valsatro.app.mvp.data.model.MenuListDetailEntity

/**
 * The menu suggestion screen. Error types: 0 the day failed to load, 1 a meal or menu request
 * failed (both may be retried), 2 adding to the diary failed.
 */
interface SuggestionView {
    fun displayLoading()

    fun dismissLoading()

    fun actionSuccess()

    fun displayError(throwable: Throwable)

    fun displayError(type: Int?, throwable: Throwable)

    fun setSuggestions(suggestions: SuggestionResultViewModel, positionToScroll: Int)

    fun displayChangeDietDialog(menu: SuggestionResultViewModel)

    fun addDialogMenuList(menuList: List<MenuListDetailEntity>)

    fun navigateToRecipeDetail(recipeId: Int, meal: Int)

    fun navigateToFoodDetail(foodId: Int, meal: Int, amount: Double)
}
