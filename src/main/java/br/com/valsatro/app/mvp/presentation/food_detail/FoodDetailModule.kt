package br.com.valsatro.app.mvp.presentation.food_detail

import android.content.Context
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import br.com.valsatro.app.mvp.presentation.common.ui.SceneModule
import dagger.Module
import dagger.Provides

/**
 * Hands the screen to its presenter; the context goes to SceneModule.
 */
@Module
class FoodDetailModule(
    private val foodDetailView: FoodDetailView,
    context: Context
) : SceneModule(context) {

    // The JVM name the committed DaggerFoodDetailComponent calls, whatever the Kotlin module name.
    @PerScene
    @Provides
    internal fun provideFoodDetailView(): FoodDetailView =
        foodDetailView
}
