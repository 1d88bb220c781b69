package br.com.valsatro.app.mvp.presentation.recipe_detail

import android.content.Context

import br.com.valsatro.app.mvp.data.model.RecipeResultEntity
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext

import javax.inject.Inject

/**
 * A server reply as the recipe screen shows it: each recipe and the context they belong to.
 */
class RecipeDetailResultViewModelMapper @Inject constructor(
    @ActivityContext context: Context,
    private val recipeDetailViewModelMapper: RecipeDetailViewModelMapper,
    private val recipeDetailContextViewModelMapper: RecipeDetailContextViewModelMapper) {

    fun map(result: RecipeResultEntity): RecipeViewModel = RecipeViewModel(
        results = result.results.map { recipeDetailViewModelMapper.map(it) },
        context = recipeDetailContextViewModelMapper.map(result.context)
    )
}
