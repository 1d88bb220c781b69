/*
 * Puts the meal presenter into a MealDetailsFragment. Each injectMembers call asks the provider
 * for a presenter and writes it straight into the fragment's mealPresenter field through the
 * static helper, so the field must stay reachable from this package.
 */
package br.com.valsatro.app.material.screens;

import br.com.valsatro.app.material.screens.meal.MealPresenter;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class MealDetailsFragment_MembersInjector implements MembersInjector<MealDetailsFragment> {
  /**
   * Asked once for every injectMembers call, so each injected fragment gets whatever instance this
   * provider hands out.
   */
  private final Provider<MealPresenter> mealPresenterProvider;

  public MealDetailsFragment_MembersInjector(Provider<MealPresenter> mealPresenterProvider) {
    this.mealPresenterProvider = mealPresenterProvider;
  }

  public static MembersInjector<MealDetailsFragment> create(
      Provider<MealPresenter> mealPresenterProvider) {
    return new MealDetailsFragment_MembersInjector(mealPresenterProvider);
  }

  @Override
  public void injectMembers(MealDetailsFragment instance) {
    injectMealPresenter(instance, mealPresenterProvider.get());
  }

  @InjectedFieldSignature("br.com.valsatro.app.material.screens.MealDetailsFragment.mealPresenter")
  public static void injectMealPresenter(MealDetailsFragment instance, MealPresenter mealPresenter) {
    instance.mealPresenter = mealPresenter;
  }
}
