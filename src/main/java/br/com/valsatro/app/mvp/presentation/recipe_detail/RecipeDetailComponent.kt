package br.com.valsatro.app.mvp.presentation.recipe_detail

import br.com.valsatro.app.mvp.di.component.ApplicationComponent
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import dagger.Component

/**
 * Scoped per screen: app-wide bindings from ApplicationComponent, the view from RecipeDetailModule.
 */
@PerScene
@Component(dependencies = arrayOf(ApplicationComponent::class), modules = arrayOf(RecipeDetailModule::class))
interface RecipeDetailComponent {
    fun inject(recipeDetailFragment: RecipeDetailFragment)
}
