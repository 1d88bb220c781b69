/*
 * Dagger module binding HealthRepository to HealthRepositoryImpl, whose @Inject constructor lets
 * Dagger build it with no further setup.
 */
package br.com.quarenex.br.health_data.di

import br.com.quarenex.br.health_data.repository.HealthRepository
import br.com.quarenex.br.health_data.repository.HealthRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class HealthDataModule {
    @Provides
    fun provideHealthRepository(repository: HealthRepositoryImpl): HealthRepository = repository
}
