package br.com.valsatro.app.mvp.presentation.recipe_detail

import android.content.Context
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import br.com.valsatro.app.mvp.presentation.common.ui.SceneModule
import dagger.Module
import dagger.Provides

/**
 * Hands the screen to its presenter; the context goes to SceneModule.
 */
@Module
class RecipeDetailModule(
    private val recipeDetailView: RecipeDetailView,
    context: Context
) : SceneModule(context) {

    // internal: its JVM name ends in the Kotlin module name, as DaggerRecipeDetailComponent calls it.
    @PerScene
    @Provides
    internal fun provideRecipeDetailView(): RecipeDetailView =
        recipeDetailView
}
