/*
 * Keeps one DiaryDataComponent. getComponent throws UninitializedPropertyAccessException until
 * initialise has built it from the core component.
 */
package br.com.quarenex.diary_data.di

import br.com.quarenex.core.di.CoreInjector

object DiaryDataInjector {
    private lateinit var component: DiaryDataComponent

    fun getComponent(): DiaryDataComponent = component

    // Needs CoreInjector initialised first.
    fun initialise() {
        // Running this again replaces the component, but callers already holding the old one keep
        // it.
        component = DaggerDiaryDataComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .diaryDataModule(DiaryDataModule())
            .build()
    }
}
