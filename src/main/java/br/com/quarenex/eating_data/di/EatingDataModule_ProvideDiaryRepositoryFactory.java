/*
 * Adapts EatingDataModule.provideDiaryRepository to the Factory interface. Each get() asks
 * repositoryProvider for an EatingRepositoryImpl, passes it to the module and returns the module's
 * result typed as EatingRepository. No caching happens here; the component wraps this factory in
 * DoubleCheck for that.
 */
package br.com.quarenex.eating_data.di;

import br.com.quarenex.eating_data.repository.EatingRepository;
import br.com.quarenex.eating_data.repository.EatingRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class EatingDataModule_ProvideDiaryRepositoryFactory implements Factory<EatingRepository> {
  private final EatingDataModule module;

  private final Provider<EatingRepositoryImpl> repositoryProvider;

  public EatingDataModule_ProvideDiaryRepositoryFactory(EatingDataModule module,
      Provider<EatingRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public EatingRepository get() {
    // Calls repositoryProvider.get() on every invocation, so whether a new implementation is made
    // depends on that provider.
    return provideDiaryRepository(module, repositoryProvider.get());
  }

  public static EatingDataModule_ProvideDiaryRepositoryFactory create(EatingDataModule module,
      Provider<EatingRepositoryImpl> repositoryProvider) {
    return new EatingDataModule_ProvideDiaryRepositoryFactory(module, repositoryProvider);
  }

  // Usable without a factory instance; throws NullPointerException if the module's provide method
  // returns null.
  public static EatingRepository provideDiaryRepository(EatingDataModule instance,
      EatingRepositoryImpl repository) {
    return Preconditions.checkNotNullFromProvides(instance.provideDiaryRepository(repository));
  }
}
