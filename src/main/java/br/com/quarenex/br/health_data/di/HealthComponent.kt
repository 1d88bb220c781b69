/*
 * Dagger component for health data: it depends on CoreComponent and exposes the repository that
 * HealthDataModule binds.
 */
package br.com.quarenex.br.health_data.di

import br.com.quarenex.br.health_data.repository.HealthRepository
import br.com.quarenex.core.di.CoreComponent
import dagger.Component

@Component(dependencies = [CoreComponent::class], modules = [HealthDataModule::class])
interface HealthComponent {
    fun getHealthRepository(): HealthRepository
}
