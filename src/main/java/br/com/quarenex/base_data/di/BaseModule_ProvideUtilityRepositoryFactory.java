/*
 * Supplies a BaseRepository for Dagger by passing a BaseRepositoryImpl, taken from its provider,
 * through BaseModule.provideUtilityRepository. get() and the static provideUtilityRepository share
 * one path; the instance method only adds the provider lookup and the stored module.
 */
package br.com.quarenex.base_data.di;

import br.com.quarenex.base_data.BaseRepository;
import br.com.quarenex.base_data.BaseRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class BaseModule_ProvideUtilityRepositoryFactory implements Factory<BaseRepository> {
  private final BaseModule module;

  private final Provider<BaseRepositoryImpl> repositoryProvider;

  public BaseModule_ProvideUtilityRepositoryFactory(BaseModule module,
      Provider<BaseRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BaseRepository get() {
    // The provider is consulted on each call, and this class keeps no result of its own.
    return provideUtilityRepository(module, repositoryProvider.get());
  }

  public static BaseModule_ProvideUtilityRepositoryFactory create(BaseModule module,
      Provider<BaseRepositoryImpl> repositoryProvider) {
    return new BaseModule_ProvideUtilityRepositoryFactory(module, repositoryProvider);
  }

  public static BaseRepository provideUtilityRepository(BaseModule module,
      BaseRepositoryImpl repository) {
    // A null return from the module method makes checkNotNullFromProvides throw
    // NullPointerException instead of passing null on.
    return Preconditions.checkNotNullFromProvides(module.provideUtilityRepository(repository));
  }
}
