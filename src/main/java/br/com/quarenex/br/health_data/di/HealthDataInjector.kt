/*
 * Holds the health-data component. Calling getComponent() before initialise() throws
 * UninitializedPropertyAccessException, and calling initialise() again replaces the component.
 */
package br.com.quarenex.br.health_data.di

import br.com.quarenex.core.di.CoreInjector

object HealthDataInjector {
    private lateinit var component: HealthComponent

    fun getComponent(): HealthComponent = component

    // Needs CoreInjector initialised first.
    fun initialise() {
        component = DaggerHealthComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .healthDataModule(HealthDataModule())
            .build()
    }
}
