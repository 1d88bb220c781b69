/*
 * Dagger module that binds MeditationRepository to its implementation under MeditationScope, so a
 * component with that scope reuses one repository.
 */
package br.com.quarenex.meditation_data.di

import br.com.quarenex.meditation_data.MeditationRepository
import br.com.quarenex.meditation_data.MeditationRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class MeditationModule {
    @Provides
    @MeditationScope
    fun provideDiaryRepository(repository: MeditationRepositoryImpl): MeditationRepository = repository
}
