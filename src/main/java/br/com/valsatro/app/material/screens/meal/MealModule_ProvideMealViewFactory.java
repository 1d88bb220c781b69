/*
 * Turns MealModule.provideMealView into a Factory. get calls it on the held module each time, with
 * no caching of its own. The static provideMealView throws a NullPointerException if the module
 * returns null, rather than handing null to a presenter.
 */
package br.com.valsatro.app.material.screens.meal;

import br.com.valsatro.app.material.screens.diary.MealView;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class MealModule_ProvideMealViewFactory implements Factory<MealView> {
  private final MealModule module;

  public MealModule_ProvideMealViewFactory(MealModule module) {
    this.module = module;
  }

  @Override
  public MealView get() {
    return provideMealView(module);
  }

  public static MealModule_ProvideMealViewFactory create(MealModule module) {
    return new MealModule_ProvideMealViewFactory(module);
  }

  public static MealView provideMealView(MealModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMealView());
  }
}
