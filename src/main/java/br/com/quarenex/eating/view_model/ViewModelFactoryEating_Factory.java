/*
 * Constructs ViewModelFactoryEating from an EatingRepository and a MenuRepository. get reads both
 * providers on every call and hands the values to newInstance, so each call creates a new factory;
 * create only wraps the providers and builds nothing until get is called.
 */
package br.com.quarenex.eating.view_model;

import br.com.quarenex.eating_data.repository.EatingRepository;
import br.com.quarenex.eating_data.repository.MenuRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ViewModelFactoryEating_Factory implements Factory<ViewModelFactoryEating> {
  private final Provider<EatingRepository> eatingRepositoryProvider;

  private final Provider<MenuRepository> menuRepositoryProvider;

  public ViewModelFactoryEating_Factory(Provider<EatingRepository> eatingRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider) {
    this.eatingRepositoryProvider = eatingRepositoryProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
  }

  @Override
  public ViewModelFactoryEating get() {
    return newInstance(eatingRepositoryProvider.get(), menuRepositoryProvider.get());
  }

  public static ViewModelFactoryEating_Factory create(
      Provider<EatingRepository> eatingRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider) {
    return new ViewModelFactoryEating_Factory(eatingRepositoryProvider, menuRepositoryProvider);
  }

  /**
   * Static entry that constructs directly from ready repositories without the providers; the
   * eating repository comes first, matching the constructor's parameter order.
   */
  public static ViewModelFactoryEating newInstance(EatingRepository eatingRepository,
      MenuRepository menuRepository) {
    return new ViewModelFactoryEating(eatingRepository, menuRepository);
  }
}
