/*
 * Dagger component built on the core component that hands out the repository bound in
 * UtilityModule.
 */
package br.com.quarenex.utility_data.di

import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.utility_data.repository.UtilityRepository
import dagger.Component

/**
 * The helper screen's repository.
 */
@Component(dependencies = [CoreComponent::class], modules = [UtilityModule::class])
interface UtilityDataComponent {
    fun provideUtilityRepository(): UtilityRepository
}
