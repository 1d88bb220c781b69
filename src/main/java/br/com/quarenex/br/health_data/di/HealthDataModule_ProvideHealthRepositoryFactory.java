/*
 * Produces the HealthRepository binding. get() asks its provider for a HealthRepositoryImpl, and
 * the static provideHealthRepository hands it to HealthDataModule.provideHealthRepository and
 * checks the result for null. create() and the constructor only store the module and provider, so
 * nothing is built until get() runs.
 */
package br.com.quarenex.br.health_data.di;

import br.com.quarenex.br.health_data.repository.HealthRepository;
import br.com.quarenex.br.health_data.repository.HealthRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class HealthDataModule_ProvideHealthRepositoryFactory implements Factory<HealthRepository> {
  private final HealthDataModule module;

  private final Provider<HealthRepositoryImpl> repositoryProvider;

  public HealthDataModule_ProvideHealthRepositoryFactory(HealthDataModule module,
      Provider<HealthRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public HealthRepository get() {
    // Each get() calls repositoryProvider.get() again, so any caching lies with that provider, not
    // here.
    return provideHealthRepository(module, repositoryProvider.get());
  }

  public static HealthDataModule_ProvideHealthRepositoryFactory create(HealthDataModule module,
      Provider<HealthRepositoryImpl> repositoryProvider) {
    return new HealthDataModule_ProvideHealthRepositoryFactory(module, repositoryProvider);
  }

  public static HealthRepository provideHealthRepository(HealthDataModule module,
      HealthRepositoryImpl repository) {
    // If the module method returns null, a NullPointerException is thrown here, and a null
    // repository does not reach its consumers.
    return Preconditions.checkNotNullFromProvides(module.provideHealthRepository(repository));
  }
}
