package br.com.valsatro.app.mvp.presentation.recipe_detail

/**
 * The recipe detail screen: shows the recipe its presenter loaded, or the failure.
 */
interface RecipeDetailView {
    fun setRecipe(recipeViewModel: RecipeViewModel)

    fun displayError(throwable: Throwable)
}
