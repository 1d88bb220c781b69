/*
 * Keeps the EatingComponent built from the core and eating data components. component is a public
 * lateinit var, so reading it before initialise throws UninitializedPropertyAccessException.
 */
package br.com.quarenex.eating.di

import br.com.quarenex.core.di.CoreInjector
import br.com.quarenex.eating_data.di.EatingDataInjector

object EatingInjector {
    lateinit var component: EatingComponent

    // Needs CoreInjector and EatingDataInjector initialised first.
    fun initialise() {
        component = DaggerEatingComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .eatingDataComponent(EatingDataInjector.getComponent())
            .build()
    }
}
