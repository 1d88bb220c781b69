/*
 * Supplies the FoodSearchView that a FoodSearchModule instance holds. Both get and the static
 * method go through the same not-null check, so the result is the same whether the factory object
 * or the static call is used.
 */
package br.com.valsatro.app.mvp.presentation.food_search;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class FoodSearchModule_ProvideFoodSearchView$valsaTro_valsatroReleaseFactory implements Factory<FoodSearchView> {
  private final FoodSearchModule module;

  public FoodSearchModule_ProvideFoodSearchView$valsaTro_valsatroReleaseFactory(
      FoodSearchModule module) {
    this.module = module;
  }

  @Override
  public FoodSearchView get() {
    return provideFoodSearchView$valsaTro_valsatroRelease(module);
  }

  public static FoodSearchModule_ProvideFoodSearchView$valsaTro_valsatroReleaseFactory create(
      FoodSearchModule module) {
    return new FoodSearchModule_ProvideFoodSearchView$valsaTro_valsatroReleaseFactory(module);
  }

  public static FoodSearchView provideFoodSearchView$valsaTro_valsatroRelease(
      FoodSearchModule instance) {
    // If the module's method returns null, this throws a NullPointerException at injection time
    // rather than passing null on to the presenter.
    return Preconditions.checkNotNullFromProvides(instance.provideFoodSearchView$valsaTro_valsatroRelease());
  }
}
