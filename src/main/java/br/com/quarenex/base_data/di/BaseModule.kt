/*
 * Dagger module binding BaseRepository to BaseRepositoryImpl, so injecting the interface hands out
 * that implementation.
 */
package br.com.quarenex.base_data.di

import br.com.quarenex.base_data.BaseRepository
import br.com.quarenex.base_data.BaseRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class BaseModule {
    @Provides
    fun provideUtilityRepository(repository: BaseRepositoryImpl): BaseRepository = repository
}
