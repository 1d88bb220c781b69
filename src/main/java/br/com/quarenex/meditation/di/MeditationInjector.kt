/*
 * Holds the one MeditationComponent, built by initialise from CoreInjector's core component.
 * Reading component before initialise throws, since it is lateinit.
 */
package br.com.quarenex.meditation.di

import br.com.quarenex.core.di.CoreInjector
import br.com.quarenex.meditation_data.di.MeditationModule

object MeditationInjector {

    lateinit var component: MeditationComponent

    fun initialise() {
        component = DaggerMeditationComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .meditationModule(MeditationModule())
            .build()
    }
}
