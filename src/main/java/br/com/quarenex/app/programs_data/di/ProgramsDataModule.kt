/*
 * Binds ProgramsRepository to ProgramsRepositoryImpl, so whoever asks for the interface gets the
 * implementation Dagger constructs.
 */
package br.com.quarenex.app.programs_data.di

import br.com.quarenex.app.programs_data.repository.ProgramsRepository
import br.com.quarenex.app.programs_data.repository.ProgramsRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class ProgramsDataModule {
    @Provides
    fun provideProgramsRepository(repository: ProgramsRepositoryImpl): ProgramsRepository = repository
}
