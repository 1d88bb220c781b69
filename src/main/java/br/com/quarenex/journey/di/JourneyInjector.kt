/*
 * Holds the journey component; call initialise before reading component, because reading an
 * unassigned lateinit property throws.
 */
package br.com.quarenex.journey.di

import br.com.quarenex.core.di.CoreInjector
import br.com.quarenex.journey_data.di.JourneyDataModule

object JourneyInjector
{
    lateinit var component: JourneyComponent

    fun initialise()
    {
        // Each call builds a new component, so JourneyScope objects are not shared between calls.
        component = DaggerJourneyComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .journeyDataModule(JourneyDataModule())
            .build()
    }
}
