package br.com.valsatro.app.mvp.presentation.food_detail

import br.com.valsatro.app.mvp.di.component.ApplicationComponent
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import dagger.Component

/**
 * Scoped per screen: app-wide bindings from ApplicationComponent, the view from FoodDetailModule.
 */
@PerScene
@Component(dependencies = arrayOf(ApplicationComponent::class), modules = arrayOf(FoodDetailModule::class))
interface FoodDetailComponent {
    fun inject(foodDetailFragment: FoodDetailFragment)
}
