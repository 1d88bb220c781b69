/*
 * Provides the CommunityRepository binding by passing a CommunityRepositoryImpl, fetched from its
 * provider, to CommunityDataModule.provideCommunityRepository. The module object is stored once
 * and reused on every get(), while the implementation is requested from the provider each time.
 * The static provideCommunityRepository holds the shared logic, so it can run without a factory
 * instance.
 */
package br.com.quarenex.community_data.di;

import br.com.quarenex.community_data.CommunityRepository;
import br.com.quarenex.community_data.CommunityRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CommunityDataModule_ProvideCommunityRepositoryFactory implements Factory<CommunityRepository> {
  private final CommunityDataModule module;

  private final Provider<CommunityRepositoryImpl> repositoryProvider;

  public CommunityDataModule_ProvideCommunityRepositoryFactory(CommunityDataModule module,
      Provider<CommunityRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CommunityRepository get() {
    // Asks repositoryProvider for an implementation on each call; any reuse depends on that
    // provider.
    return provideCommunityRepository(module, repositoryProvider.get());
  }

  public static CommunityDataModule_ProvideCommunityRepositoryFactory create(
      CommunityDataModule module, Provider<CommunityRepositoryImpl> repositoryProvider) {
    return new CommunityDataModule_ProvideCommunityRepositoryFactory(module, repositoryProvider);
  }

  public static CommunityRepository provideCommunityRepository(CommunityDataModule module,
      CommunityRepositoryImpl repository) {
    // A null from the module method raises NullPointerException here, so get() cannot return null.
    return Preconditions.checkNotNullFromProvides(module.provideCommunityRepository(repository));
  }
}
