/*
 * Bridges EatingDataModule.provideMenuRepository to the Factory interface. On every get() it pulls
 * a MenuRepositoryImpl from repositoryProvider and hands it to the module, whose return value
 * becomes the MenuRepository. This class keeps no instance between calls; single-instance
 * behaviour comes only from the DoubleCheck wrapper applied by the component.
 */
package br.com.quarenex.eating_data.di;

import br.com.quarenex.eating_data.repository.MenuRepository;
import br.com.quarenex.eating_data.repository.MenuRepositoryImpl;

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
public final class EatingDataModule_ProvideMenuRepositoryFactory implements Factory<MenuRepository> {
  private final EatingDataModule module;

  private final Provider<MenuRepositoryImpl> repositoryProvider;

  public EatingDataModule_ProvideMenuRepositoryFactory(EatingDataModule module,
      Provider<MenuRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MenuRepository get() {
    return provideMenuRepository(module, repositoryProvider.get());
  }

  public static EatingDataModule_ProvideMenuRepositoryFactory create(EatingDataModule module,
      Provider<MenuRepositoryImpl> repositoryProvider) {
    return new EatingDataModule_ProvideMenuRepositoryFactory(module, repositoryProvider);
  }

  // Throws NullPointerException when the module returns null, so a null repository never reaches
  // consumers.
  public static MenuRepository provideMenuRepository(EatingDataModule instance,
      MenuRepositoryImpl repository) {
    return Preconditions.checkNotNullFromProvides(instance.provideMenuRepository(repository));
  }
}
