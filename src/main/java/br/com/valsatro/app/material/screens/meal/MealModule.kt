package br.com.valsatro.app.material.screens.meal

import android.content.Context
import br.com.valsatro.app.material.screens.diary.MealView
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import br.com.valsatro.app.mvp.presentation.common.ui.SceneModule
import dagger.Module
import dagger.Provides

/**
 * The screen showing a meal log (MealDetailsFragment, FeedFragment) and its context.
 */
@Module
class MealModule(
    private val mealView: MealView,
    context: Context
) : SceneModule(context) {

    @PerScene
    @Provides
    fun provideMealView(): MealView = mealView
}
