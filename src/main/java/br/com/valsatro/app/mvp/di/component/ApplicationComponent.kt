/*
 * Its four provision methods return ApplicationModule's bindings unscoped. The two inject methods
 * set the injectable members of UpdateOfflineActivity and SplashActivity. Nothing is injected
 * until an activity calls inject on a built component.
 */
package br.com.valsatro.app.mvp.di.component

import android.content.Context
import android.content.SharedPreferences
import br.com.valsatro.app.activity.splash.SplashActivity
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.di.module.ApplicationModule
import br.com.valsatro.app.mvp.presentation.update_offline.UpdateOfflineActivity
import dagger.Component

/**
 * App-wide bindings; the screen components take the executors, context and preferences from it.
 */
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    fun threadExecutor(): ThreadExecutor

    fun postThreadExecutor(): PostThreadExecutor

    fun context(): Context

    fun sharedPreferences(): SharedPreferences

    fun inject(activity: UpdateOfflineActivity)

    fun inject(activity: SplashActivity)
}
