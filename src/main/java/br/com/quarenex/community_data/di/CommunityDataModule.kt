/*
 * Lets CommunityRepository be injected by binding it to CommunityRepositoryImpl, passing the given
 * instance through unchanged.
 */
package br.com.quarenex.community_data.di

import br.com.quarenex.community_data.CommunityRepository
import br.com.quarenex.community_data.CommunityRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class CommunityDataModule {
    @Provides
    fun provideCommunityRepository(repository: CommunityRepositoryImpl): CommunityRepository = repository
}
