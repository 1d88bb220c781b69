package br.com.valsatro.app.material.screens.food

import br.com.valsatro.app.activity.diary.FoodLogAddActivity
import br.com.valsatro.app.mvp.di.component.ApplicationComponent
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import dagger.Component

/**
 * Injects the presenter of NewFoodListFragment and FoodLogAddActivity; the executors come from
 * ApplicationComponent.
 */
@PerScene
@Component(dependencies = [ApplicationComponent::class], modules = [FoodListModule::class])
interface FoodListComponent {
    fun inject(fragment: NewFoodListFragment)

    fun inject(activity: FoodLogAddActivity)
}
