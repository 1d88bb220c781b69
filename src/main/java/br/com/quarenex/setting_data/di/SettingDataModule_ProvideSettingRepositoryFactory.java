/*
 * Supplies a SettingRepository by handing a SettingRepositoryImpl from its provider to
 * SettingDataModule.provideSettingRepository. The factory holds no cache, so each get() asks the
 * provider for an implementation and calls the module method again.
 */
package br.com.quarenex.setting_data.di;

import br.com.quarenex.setting_data.SettingRepository;
import br.com.quarenex.setting_data.SettingRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingDataModule_ProvideSettingRepositoryFactory implements Factory<SettingRepository> {
  private final SettingDataModule module;

  private final Provider<SettingRepositoryImpl> repositoryProvider;

  public SettingDataModule_ProvideSettingRepositoryFactory(SettingDataModule module,
      Provider<SettingRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SettingRepository get() {
    return provideSettingRepository(module, repositoryProvider.get());
  }

  public static SettingDataModule_ProvideSettingRepositoryFactory create(SettingDataModule module,
      Provider<SettingRepositoryImpl> repositoryProvider) {
    return new SettingDataModule_ProvideSettingRepositoryFactory(module, repositoryProvider);
  }

  // The module's return value is null-checked: if provideSettingRepository returns null,
  // checkNotNullFromProvides throws NullPointerException instead of passing null on to dependents.
  // The static form serves callers that already hold the module and an implementation.
  public static SettingRepository provideSettingRepository(SettingDataModule instance,
      SettingRepositoryImpl repository) {
    return Preconditions.checkNotNullFromProvides(instance.provideSettingRepository(repository));
  }
}
