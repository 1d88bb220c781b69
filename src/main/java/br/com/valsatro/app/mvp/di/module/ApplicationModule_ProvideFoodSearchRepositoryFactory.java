/*
 * Wraps ApplicationModule.provideFoodSearchRepository as a Factory. Each get() first obtains a
 * FoodSearchRepository from the supplied provider, then lets the module return the repository that
 * callers actually receive.
 */
package br.com.valsatro.app.mvp.di.module;

import br.com.valsatro.app.mvp.data.repository.FoodSearchRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ApplicationModule_ProvideFoodSearchRepositoryFactory implements Factory<FoodSearchRepository> {
  private final ApplicationModule module;

  private final Provider<FoodSearchRepository> foodSearchRepositoryProvider;

  public ApplicationModule_ProvideFoodSearchRepositoryFactory(ApplicationModule module,
      Provider<FoodSearchRepository> foodSearchRepositoryProvider) {
    this.module = module;
    this.foodSearchRepositoryProvider = foodSearchRepositoryProvider;
  }

  @Override
  public FoodSearchRepository get() {
    // There is no memoization here. Two get() calls run the upstream provider and the module
    // method twice each.
    return provideFoodSearchRepository(module, foodSearchRepositoryProvider.get());
  }

  public static ApplicationModule_ProvideFoodSearchRepositoryFactory create(
      ApplicationModule module, Provider<FoodSearchRepository> foodSearchRepositoryProvider) {
    return new ApplicationModule_ProvideFoodSearchRepositoryFactory(module, foodSearchRepositoryProvider);
  }

  public static FoodSearchRepository provideFoodSearchRepository(ApplicationModule instance,
      FoodSearchRepository foodSearchRepository) {
    // The module's result must not be null. If it is, checkNotNullFromProvides throws
    // NullPointerException instead of passing null on to the code being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideFoodSearchRepository(foodSearchRepository));
  }
}
