/*
 * Dagger component for the fasting history scene, scoped @PerScene, that combines
 * ApplicationComponent's exposed bindings with FastingHistoryModule to fill
 * FastingHistoryActivity's injected fields.
 */
package br.com.valsatro.app.fasting.di

import br.com.valsatro.app.fasting.activity.FastingHistoryActivity
import br.com.valsatro.app.mvp.di.component.ApplicationComponent
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import dagger.Component

@PerScene
@Component(dependencies = arrayOf(ApplicationComponent::class), modules = arrayOf(FastingHistoryModule::class))
interface FastingComponent {
    fun inject(fastingHistoryActivity: FastingHistoryActivity)
}
