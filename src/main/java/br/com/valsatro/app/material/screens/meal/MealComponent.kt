/*
 * Declares the two screens that receive a MealPresenter. Dagger generates DaggerMealComponent from
 * it, and the scene scope keeps one MealView per component instance.
 */
package br.com.valsatro.app.material.screens.meal

import br.com.valsatro.app.material.screens.FeedFragment
import br.com.valsatro.app.material.screens.MealDetailsFragment
import br.com.valsatro.app.mvp.di.component.ApplicationComponent
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import dagger.Component

/**
 * Gives the screens that show a meal log their MealPresenter.
 */
@PerScene
@Component(dependencies = [ApplicationComponent::class], modules = [MealModule::class])
interface MealComponent {
    fun inject(mealDetailsFragment: MealDetailsFragment)

    fun inject(feedFragment: FeedFragment)
}
