/*
 * Dagger-generated factory for the TrainingRepository binding. get() resolves a
 * TrainingRepositoryImpl from its provider. It passes that object and the module to the static
 * provideDiaryRepository, which calls the module's own provideDiaryRepository method and rejects a
 * null result.
 */
package br.com.quarenex.workoutdata.di;

import br.com.quarenex.workoutdata.TrainingRepository;
import br.com.quarenex.workoutdata.TrainingRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class TrainingModule_ProvideDiaryRepositoryFactory implements Factory<TrainingRepository> {
  private final TrainingModule module;

  private final Provider<TrainingRepositoryImpl> repositoryProvider;

  public TrainingModule_ProvideDiaryRepositoryFactory(TrainingModule module,
      Provider<TrainingRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TrainingRepository get() {
    // This class caches nothing, so every get() asks the provider and the module again.
    return provideDiaryRepository(module, repositoryProvider.get());
  }

  public static TrainingModule_ProvideDiaryRepositoryFactory create(TrainingModule module,
      Provider<TrainingRepositoryImpl> repositoryProvider) {
    return new TrainingModule_ProvideDiaryRepositoryFactory(module, repositoryProvider);
  }

  public static TrainingRepository provideDiaryRepository(TrainingModule instance,
      TrainingRepositoryImpl repository) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so callers never receive a null repository.
    return Preconditions.checkNotNullFromProvides(instance.provideDiaryRepository(repository));
  }
}
