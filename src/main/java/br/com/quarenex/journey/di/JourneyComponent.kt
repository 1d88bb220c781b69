/*
 * Dagger component in the journey scope that combines CoreComponent's bindings with
 * JourneyDataModule and injects them into a JourneyFragment.
 */
package br.com.quarenex.journey.di

import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.journey.JourneyFragment
import br.com.quarenex.journey_data.di.JourneyDataModule
import br.com.quarenex.journey_data.di.JourneyScope
import dagger.Component

@JourneyScope
@Component(dependencies = [CoreComponent::class], modules = arrayOf(JourneyDataModule::class))
interface JourneyComponent
{
    fun inject(homeFragment: JourneyFragment)
}
