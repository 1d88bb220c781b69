/*
 * Holds the process-wide UtilityComponent. initialise builds it from the core and utility-data
 * components and must run before anything reads component.
 */
package br.com.quarenex.utility.di

import br.com.quarenex.core.di.CoreInjector
import br.com.quarenex.utility_data.di.UtilityDataInjector

object UtilityInjector {
    /**
     * Reading this before initialise has run throws UninitializedPropertyAccessException.
     */
    lateinit var component: UtilityComponent

    // Needs CoreInjector and UtilityDataInjector initialised first.
    fun initialise() {
        component = DaggerUtilityComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .utilityDataComponent(UtilityDataInjector.getComponent())
            .build()
    }
}
