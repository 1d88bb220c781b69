/*
 * Binds MeditationRepository by passing a MeditationRepositoryImpl from the provider to
 * MeditationModule.provideDiaryRepository. The component wraps this factory in DoubleCheck, so
 * within a component get() runs only once. Calling get() directly on an unwrapped factory builds a
 * new implementation each time.
 */
package br.com.quarenex.meditation_data.di;

import br.com.quarenex.meditation_data.MeditationRepository;
import br.com.quarenex.meditation_data.MeditationRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MeditationModule_ProvideDiaryRepositoryFactory implements Factory<MeditationRepository> {
  private final MeditationModule module;

  private final Provider<MeditationRepositoryImpl> repositoryProvider;

  public MeditationModule_ProvideDiaryRepositoryFactory(MeditationModule module,
      Provider<MeditationRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MeditationRepository get() {
    return provideDiaryRepository(module, repositoryProvider.get());
  }

  public static MeditationModule_ProvideDiaryRepositoryFactory create(MeditationModule module,
      Provider<MeditationRepositoryImpl> repositoryProvider) {
    return new MeditationModule_ProvideDiaryRepositoryFactory(module, repositoryProvider);
  }

  public static MeditationRepository provideDiaryRepository(MeditationModule instance,
      MeditationRepositoryImpl repository) {
    // If the module method returns null, checkNotNullFromProvides throws instead of letting null
    // into the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideDiaryRepository(repository));
  }
}
