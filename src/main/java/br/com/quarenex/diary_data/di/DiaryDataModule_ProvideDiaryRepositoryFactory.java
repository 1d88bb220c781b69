/*
 * Adapts the module's provideDiaryRepository method to Dagger's Factory interface. get obtains a
 * DiaryRepositoryImpl from its provider and passes it, with the stored module instance, to the
 * static provideDiaryRepository, which calls the module and rejects a null result.
 */
package br.com.quarenex.diary_data.di;

import br.com.quarenex.diary_data.DiaryRepository;
import br.com.quarenex.diary_data.DiaryRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DiaryDataModule_ProvideDiaryRepositoryFactory implements Factory<DiaryRepository> {
  private final DiaryDataModule module;

  private final Provider<DiaryRepositoryImpl> repositoryProvider;

  public DiaryDataModule_ProvideDiaryRepositoryFactory(DiaryDataModule module,
      Provider<DiaryRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DiaryRepository get() {
    return provideDiaryRepository(module, repositoryProvider.get());
  }

  public static DiaryDataModule_ProvideDiaryRepositoryFactory create(DiaryDataModule module,
      Provider<DiaryRepositoryImpl> repositoryProvider) {
    return new DiaryDataModule_ProvideDiaryRepositoryFactory(module, repositoryProvider);
  }

  public static DiaryRepository provideDiaryRepository(DiaryDataModule module,
      DiaryRepositoryImpl repository) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // null repository never reaches the caller.
    return Preconditions.checkNotNullFromProvides(module.provideDiaryRepository(repository));
  }
}
