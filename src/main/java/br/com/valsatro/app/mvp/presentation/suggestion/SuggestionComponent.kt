package br.com.valsatro.app.mvp.presentation.suggestion

import br.com.valsatro.app.mvp.di.component.ApplicationComponent
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import dagger.Component

/**
 * Scoped per screen: app-wide bindings from ApplicationComponent, the view from SuggestionModule.
 */
@PerScene
@Component(dependencies = arrayOf(ApplicationComponent::class), modules = arrayOf(SuggestionModule::class))
interface SuggestionComponent {
    fun inject(suggestionFragment: SuggestionFragment)
}
