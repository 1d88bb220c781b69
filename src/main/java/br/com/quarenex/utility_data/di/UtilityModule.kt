/*
 * Binds the repository interface to UtilityRepositoryImpl, which Dagger builds through its
 * injected constructor; with no scope, each request gets a new one.
 */
package br.com.quarenex.utility_data.di

import br.com.quarenex.utility_data.repository.UtilityRepository
import br.com.quarenex.utility_data.repository.UtilityRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class UtilityModule {
    @Provides
    fun provideUtilityRepository(repository: UtilityRepositoryImpl): UtilityRepository = repository
}
