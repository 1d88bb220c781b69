/*
 * Mutable, nullable text fields describing a recipe's diet, category, title, description and
 * image.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail

data class RecipeDetailContextViewModel(
    var diet: String? = "",
    var category: String? = "",
    var title: String? = "",
    var description: String? = "",
    var image: String? = ""
)
