package br.com.valsatro.app.mvp.presentation.recipe_detail

import android.content.Context

import br.com.valsatro.app.mvp.data.model.RecipeContextEntity
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext

import javax.inject.Inject

/**
 * The diet and category a recipe belongs to, as the screens name them.
 */
class RecipeDetailContextViewModelMapper @Inject constructor(@ActivityContext context: Context) {

    fun map(entity: RecipeContextEntity?): RecipeDetailContextViewModel? = entity?.let {
        RecipeDetailContextViewModel(it.diet, it.category, it.title, it.description, it.image)
    }
}
