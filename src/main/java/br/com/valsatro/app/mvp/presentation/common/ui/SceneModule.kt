package br.com.valsatro.app.mvp.presentation.common.ui

import android.content.Context
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import dagger.Module
import dagger.Provides

/**
 * Base module of a screen component: hands out the screen's context.
 */
@Module
open class SceneModule(private val context: Context) {

    @PerScene
    @Provides
    @ActivityContext
    fun provideActivityContext(): Context = context
}
