/*
 * Holds the ProgramsDataComponent that initialise builds from CoreInjector's component.
 * getComponent before initialise throws UninitializedPropertyAccessException.
 */
package br.com.quarenex.app.programs_data.di

import br.com.quarenex.core.di.CoreInjector

object ProgramsDataInjector {
    private lateinit var component: ProgramsDataComponent

    fun getComponent(): ProgramsDataComponent = component

    // Needs CoreInjector initialised first.
    fun initialise() {
        component = DaggerProgramsDataComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .programsDataModule(ProgramsDataModule())
            .build()
    }
}
