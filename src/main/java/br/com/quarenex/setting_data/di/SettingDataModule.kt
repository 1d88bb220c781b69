/*
 * Binds SettingRepository to SettingRepositoryImpl without a scope, so each request for it gets a
 * new implementation.
 */
package br.com.quarenex.setting_data.di

import br.com.quarenex.setting_data.SettingRepository
import br.com.quarenex.setting_data.SettingRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class SettingDataModule {
    @Provides
    fun provideSettingRepository(repository: SettingRepositoryImpl): SettingRepository = repository
}
