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

    // internal: its JVM name ends in the Kotlin module name, as DaggerFoodDetailComponent calls it.
    @PerScene
    @Provides
    internal fun provideFoodDetailView(): FoodDetailView =
        foodDetailView
}
