/*
 * Builds the app-wide dependency graph at startup. Core is initialised first with the Application,
 * then the data modules, then the feature modules. ValsatroComponent is then assembled from the
 * components those injectors expose. initialise must run before anything reads component.
 */
package br.com.valsatro.app.di

import android.app.Application

import br.com.quarenex.app.programs.di.ProgramsInjector
import br.com.quarenex.app.programs_data.di.ProgramsDataInjector
import br.com.quarenex.br.health_data.di.HealthDataInjector
import br.com.quarenex.chat.di.ChatInjector
import br.com.quarenex.core.di.CoreInjector
import br.com.quarenex.diary.di.DiaryInjector
import br.com.quarenex.diary_data.di.DiaryDataInjector
import br.com.quarenex.eating.di.EatingInjector
import br.com.quarenex.eating_data.di.EatingDataInjector
import br.com.quarenex.journey.di.JourneyInjector
import br.com.quarenex.meditation.di.MeditationInjector
import br.com.quarenex.utility.di.UtilityInjector
import br.com.quarenex.utility_data.di.UtilityDataInjector
import br.com.quarenex.workout.di.TrainingInjector
import br.com.valsatro.app.mvp.di.component.DaggerValsatroComponent
import br.com.valsatro.app.mvp.di.component.ValsatroComponent

object ValsatroInjector {
    /**
     * As a lateinit property, reading it before initialise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var component: ValsatroComponent

    private fun initializeCore(application: Application) {
        CoreInjector.initialise(application)
    }


    private fun initializeDataModules() {
        ProgramsDataInjector.initialise()
        HealthDataInjector.initialise()
        DiaryDataInjector.initialise()
        EatingDataInjector.initialise()
        UtilityDataInjector.initialise()
    }

    /**
     * Only the Diary and Programs feature components are passed into ValsatroComponent below. The
     * other feature injectors are initialised here but not wired into it.
     */
    private fun initializeFeatureModules() {
        ProgramsInjector.initialise()
        DiaryInjector.initialise()
        JourneyInjector.initialise()
        TrainingInjector.initialise()
        MeditationInjector.initialise()
        EatingInjector.initialise()
        UtilityInjector.initialise()
        ChatInjector.initialise()
    }

    fun initialise(application: Application) {
        initializeCore(application)
        initializeDataModules()
        initializeFeatureModules()

        // Each builder argument is read through a getter, so these calls depend on the three
        // initialisation steps above having already run. A missing builder call would leave that
        // dependency unset when build is called.
        component = DaggerValsatroComponent.builder()
            .coreComponent(CoreInjector.getCoreComponent())
            .diaryComponent(DiaryInjector.getComponent())
            .programsComponent(ProgramsInjector.getComponent())
            .programsDataComponent(ProgramsDataInjector.getComponent())
            .healthComponent(HealthDataInjector.getComponent())
            .diaryDataComponent(DiaryDataInjector.getComponent())
            .build()
    }
}
