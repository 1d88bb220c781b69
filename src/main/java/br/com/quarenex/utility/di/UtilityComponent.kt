/*
 * Dagger component that injects UtilityActivity. It takes its Context from CoreComponent and its
 * repository from UtilityDataComponent, both supplied as dependencies.
 */
package br.com.quarenex.utility.di

import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.utility.ui.UtilityActivity
import br.com.quarenex.utility_data.di.UtilityDataComponent
import dagger.Component

@Component(dependencies = [CoreComponent::class, UtilityDataComponent::class])
interface UtilityComponent {
    fun inject(activity: UtilityActivity)
}
