/*
 * Holds the single component for the helper screen's data layer; initialise must run before
 * getComponent, because reading the lateinit field earlier throws.
 */
package br.com.quarenex.utility_data.di

import br.com.quarenex.core.di.CoreInjector

object UtilityDataInjector {
    private lateinit var component: UtilityDataComponent

    fun getComponent(): UtilityDataComponent = component

    // Needs CoreInjector initialised first.
    fun initialise() {
        component = DaggerUtilityDataComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .utilityModule(UtilityModule())
            .build()
    }
}
