/*
 * Dagger module built with the scene's FastingHistoryView and Context; it passes the context to
 * SceneModule and hands back that same view instance whenever FastingHistoryView is requested.
 */
package br.com.valsatro.app.fasting.di

import android.content.Context
import br.com.valsatro.app.fasting.view.FastingHistoryView
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import br.com.valsatro.app.mvp.presentation.common.ui.SceneModule
import dagger.Module
import dagger.Provides

@Module
class FastingHistoryModule(
    private val fastingHistoryView: FastingHistoryView,
    context: Context
) : SceneModule(context) {

    @PerScene
    @Provides
    internal fun provideFastingHistoryView(): FastingHistoryView =
        fastingHistoryView
}
