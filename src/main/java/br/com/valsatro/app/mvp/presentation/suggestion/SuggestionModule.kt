package br.com.valsatro.app.mvp.presentation.suggestion

import android.content.Context
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import br.com.valsatro.app.mvp.presentation.common.ui.SceneModule
import dagger.Module
import dagger.Provides

/**
 * Hands the screen to its presenter; the context goes to SceneModule.
 */
@Module
class SuggestionModule(
    private val suggestionView: SuggestionView,
    context: Context
) : SceneModule(context) {

    @PerScene
    @Provides
    internal fun provideSuggestionView(): SuggestionView =
        suggestionView
}
