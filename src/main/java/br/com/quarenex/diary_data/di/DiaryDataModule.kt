/*
 * Binds DiaryRepositoryImpl as the DiaryRepository, passing the injected instance through
 * unchanged.
 */
package br.com.quarenex.diary_data.di

import br.com.quarenex.diary_data.DiaryRepository
import br.com.quarenex.diary_data.DiaryRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class DiaryDataModule {
    @Provides
    fun provideDiaryRepository(repository: DiaryRepositoryImpl): DiaryRepository = repository
}
