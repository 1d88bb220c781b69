/*
 * Supplies the JourneyRepository binding by asking a JourneyDataModule to turn a
 * JourneyRepositoryImpl into the interface type. Each get() pulls an implementation from the
 * injected provider and routes it through the static helper, which rejects a null result from the
 * module.
 */
package br.com.quarenex.journey_data.di;

import br.com.quarenex.JourneyRepository;
import br.com.quarenex.JourneyRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class JourneyDataModule_ProvideJourneyRepositoryFactory implements Factory<JourneyRepository> {
  private final JourneyDataModule module;

  private final Provider<JourneyRepositoryImpl> repositoryProvider;

  public JourneyDataModule_ProvideJourneyRepositoryFactory(JourneyDataModule module,
      Provider<JourneyRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public JourneyRepository get() {
    return provideJourneyRepository(module, repositoryProvider.get());
  }

  public static JourneyDataModule_ProvideJourneyRepositoryFactory create(JourneyDataModule module,
      Provider<JourneyRepositoryImpl> repositoryProvider) {
    return new JourneyDataModule_ProvideJourneyRepositoryFactory(module, repositoryProvider);
  }

  public static JourneyRepository provideJourneyRepository(JourneyDataModule instance,
      JourneyRepositoryImpl repository) {
    // checkNotNullFromProvides throws if the module method returns null, so consumers of this
    // binding never receive a null repository.
    return Preconditions.checkNotNullFromProvides(instance.provideJourneyRepository(repository));
  }
}
