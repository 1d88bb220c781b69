/*
 * Dagger graph for the meditation screens that takes bindings exposed by CoreComponent plus
 * MeditationModule. Scoped bindings live in MeditationScope, as long as one component instance.
 */
package br.com.quarenex.meditation.di

import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.meditation.ui.MeditationDetailsFragment
import br.com.quarenex.meditation.ui.MeditationStreamingActivity
import br.com.quarenex.meditation.ui.MeditationsDiscoveryFragment
import br.com.quarenex.meditation_data.di.MeditationModule
import br.com.quarenex.meditation_data.di.MeditationScope
import dagger.Component

@MeditationScope
@Component(dependencies = [CoreComponent::class], modules = [MeditationModule::class])
interface MeditationComponent {
    fun inject(discoveryFragment: MeditationsDiscoveryFragment)
    fun inject(detailsFragment: MeditationDetailsFragment)
    fun inject(streamingActivity: MeditationStreamingActivity)
}
