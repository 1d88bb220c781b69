package br.com.valsatro.app.mvp.presentation.recipe_detail

/**
 * A loaded recipe (the screen shows the first result) and the diet and category it belongs to.
 */
data class RecipeViewModel(
    var results: List<RecipeDetailViewModel>? = null,
    var context: RecipeDetailContextViewModel? = null
)
