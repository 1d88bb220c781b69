/*
 * Provides the FoodDetailView that a FoodDetailModule holds. The static method calls the module's
 * internal provider by its JVM name, which carries the Kotlin module suffix, so changing that
 * module name or the function's visibility changes the name called here. A null view throws a
 * NullPointerException.
 */
package br.com.valsatro.app.mvp.presentation.food_detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class FoodDetailModule_ProvideFoodDetailView$valsaTro_valsatroReleaseFactory implements Factory<FoodDetailView> {
  private final FoodDetailModule module;

  public FoodDetailModule_ProvideFoodDetailView$valsaTro_valsatroReleaseFactory(
      FoodDetailModule module) {
    this.module = module;
  }

  @Override
  public FoodDetailView get() {
    return provideFoodDetailView$valsaTro_valsatroRelease(module);
  }

  public static FoodDetailModule_ProvideFoodDetailView$valsaTro_valsatroReleaseFactory create(
      FoodDetailModule module) {
    return new FoodDetailModule_ProvideFoodDetailView$valsaTro_valsatroReleaseFactory(module);
  }

  public static FoodDetailView provideFoodDetailView$valsaTro_valsatroRelease(
      FoodDetailModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideFoodDetailView$valsaTro_valsatroRelease());
  }
}
