/*
 * Keeps one EatingDataComponent. getComponent throws UninitializedPropertyAccessException until
 * initialise builds it from CoreInjector's component, which must already be set.
 */
package br.com.quarenex.eating_data.di

import br.com.quarenex.core.di.CoreInjector

object EatingDataInjector {
    private lateinit var component: EatingDataComponent

    fun getComponent(): EatingDataComponent = component

    // Needs CoreInjector initialised first.
    fun initialise() {
        component = DaggerEatingDataComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .eatingDataModule(EatingDataModule())
            .build()
    }
}
