/*
 * Keeps one DiaryComponent, built from the core, diary data and health injectors' components, and
 * injects DiaryProgramFragment through it.
 */
package br.com.quarenex.diary.di

import br.com.quarenex.br.health_data.di.HealthDataInjector
import br.com.quarenex.core.di.CoreInjector
import br.com.quarenex.diary.DiaryProgramFragment
import br.com.quarenex.diary_data.di.DiaryDataInjector

object DiaryInjector {
    private lateinit var component: DiaryComponent

    fun getComponent(): DiaryComponent = component

    /**
     * Calling this before initialise throws UninitializedPropertyAccessException, because
     * component is lateinit.
     */
    fun inject(fragment: DiaryProgramFragment) = component.inject(fragment)

    // Needs CoreInjector, DiaryDataInjector and HealthDataInjector initialised first.
    fun initialise() {
        component = DaggerDiaryComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .diaryDataComponent(DiaryDataInjector.getComponent())
            .healthComponent(HealthDataInjector.getComponent())
            .build()
    }
}
