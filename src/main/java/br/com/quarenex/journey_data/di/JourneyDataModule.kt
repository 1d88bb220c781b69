package br.com.quarenex.journey_data.di

import br.com.quarenex.JourneyRepository
import br.com.quarenex.JourneyRepositoryImpl
import dagger.Module
import dagger.Provides

/**
 * Internal like the repository it binds; its members keep their plain names for the Dagger code.
 */
@Module
internal class JourneyDataModule {
    @Provides
    @JourneyScope
    fun provideJourneyRepository(repository: JourneyRepositoryImpl): JourneyRepository = repository
}
