/*
 * Binds the eating and menu repository interfaces to their implementations, each provider
 * returning the instance it is given.
 */
package br.com.quarenex.eating_data.di

import br.com.quarenex.eating_data.repository.EatingRepository
import br.com.quarenex.eating_data.repository.EatingRepositoryImpl
import br.com.quarenex.eating_data.repository.MenuRepository
import br.com.quarenex.eating_data.repository.MenuRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class EatingDataModule {
    /**
     * provideDiaryRepository supplies EatingRepository here; the binding follows the return type,
     * not the method name.
     */
    @Provides
    fun provideDiaryRepository(repository: EatingRepositoryImpl): EatingRepository = repository

    @Provides
    fun provideMenuRepository(repository: MenuRepositoryImpl): MenuRepository = repository
}
