/*
 * Holds the one ProgramsComponent, which initialise builds from the core and data components;
 * every reader uses it after that.
 */
package br.com.quarenex.app.programs.di

import br.com.quarenex.app.programs_data.di.ProgramsDataInjector
import br.com.quarenex.core.di.CoreInjector

object ProgramsInjector {
    private lateinit var programsComponent: ProgramsComponent

    // Kotlin callers read both component and getComponent().
    val component: ProgramsComponent
        /**
         * Reading before initialise throws UninitializedPropertyAccessException. The JvmName keeps
         * this getter from clashing with getComponent() on the JVM.
         */
        @JvmName("component") get() = programsComponent

    fun getComponent(): ProgramsComponent = programsComponent

    // Needs CoreInjector and ProgramsDataInjector initialised first.
    fun initialise() {
        programsComponent = DaggerProgramsComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .programsDataComponent(ProgramsDataInjector.getComponent())
            .build()
    }
}
