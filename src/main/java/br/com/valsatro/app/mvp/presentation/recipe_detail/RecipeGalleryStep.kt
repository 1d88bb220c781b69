package br.com.valsatro.app.mvp.presentation.recipe_detail

/**
 * One step of a recipe's picture gallery: the picture and its text.
 */
data class RecipeGalleryStep(
    var image: String? = "",
    var text: String? = ""
)
