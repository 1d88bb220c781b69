package br.com.valsatro.app.mvp.presentation.food_search

import br.com.valsatro.app.mvp.di.component.ApplicationComponent
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import dagger.Component

/**
 * Scoped per screen: app-wide bindings from ApplicationComponent, the view from FoodSearchModule.
 */
@PerScene
@Component(dependencies = arrayOf(ApplicationComponent::class), modules = arrayOf(FoodSearchModule::class))
interface FoodSearchComponent {
    fun inject(fragment: FoodSearchFragment)
}
