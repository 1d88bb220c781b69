/*
 * Exposes a UtilityRepositoryImpl as UtilityRepository by passing it through
 * UtilityModule.provideUtilityRepository. get() itself repeats the provider call and the module
 * call each time. DaggerUtilityDataComponent wraps this factory in DoubleCheck, so it is invoked
 * there only until its first result.
 */
package br.com.quarenex.utility_data.di;

import br.com.quarenex.utility_data.repository.UtilityRepository;
import br.com.quarenex.utility_data.repository.UtilityRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilityModule_ProvideUtilityRepositoryFactory implements Factory<UtilityRepository> {
  private final UtilityModule module;

  private final Provider<UtilityRepositoryImpl> repositoryProvider;

  public UtilityModule_ProvideUtilityRepositoryFactory(UtilityModule module,
      Provider<UtilityRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public UtilityRepository get() {
    return provideUtilityRepository(module, repositoryProvider.get());
  }

  public static UtilityModule_ProvideUtilityRepositoryFactory create(UtilityModule module,
      Provider<UtilityRepositoryImpl> repositoryProvider) {
    return new UtilityModule_ProvideUtilityRepositoryFactory(module, repositoryProvider);
  }

  // The module's result is null-checked: a null return becomes a NullPointerException from
  // checkNotNullFromProvides, so callers of get() never receive null.
  public static UtilityRepository provideUtilityRepository(UtilityModule instance,
      UtilityRepositoryImpl repository) {
    return Preconditions.checkNotNullFromProvides(instance.provideUtilityRepository(repository));
  }
}
