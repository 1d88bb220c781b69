/*
 * Binds TrainingRepository to TrainingRepositoryImpl under @TrainingScope, so a component keeps
 * one repository for its whole lifetime.
 */
package br.com.quarenex.workoutdata.di

import br.com.quarenex.workoutdata.TrainingRepository
import br.com.quarenex.workoutdata.TrainingRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class TrainingModule {
    @Provides
    @TrainingScope
    fun provideDiaryRepository(repository: TrainingRepositoryImpl): TrainingRepository = repository
}
