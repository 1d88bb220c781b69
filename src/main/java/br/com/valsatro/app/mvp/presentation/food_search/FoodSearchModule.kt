package br.com.valsatro.app.mvp.presentation.food_search

import android.content.Context
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import br.com.valsatro.app.mvp.presentation.common.ui.SceneModule
import dagger.Module
import dagger.Provides

/**
 * Hands the screen to its presenter; the context goes to SceneModule.
 */
@Module
class FoodSearchModule(
    private val foodSearchView: FoodSearchView,
    context: Context
) : SceneModule(context) {

    // The committed DaggerFoodSearchComponent calls this by its internal JVM name, which carries the
    // Kotlin module name that pom.xml sets.
    @PerScene
    @Provides
    internal fun provideFoodSearchView(): FoodSearchView =
        foodSearchView
}
