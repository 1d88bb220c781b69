/*
 * Sets the presenter field of a FoodLogAddActivity for Dagger. create wraps a Provider; each
 * injectMembers call asks that provider for a presenter and hands it to injectPresenter, which
 * writes the field directly. The static injectPresenter can also be called on its own when a
 * presenter is already in hand.
 */
package br.com.valsatro.app.activity.diary;

import br.com.valsatro.app.material.screens.food.FoodListPresenter;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class FoodLogAddActivity_MembersInjector implements MembersInjector<FoodLogAddActivity> {
  /**
   * Asked once per injectMembers call; whether the same presenter comes back each time depends on
   * how the provider is bound.
   */
  private final Provider<FoodListPresenter> presenterProvider;

  public FoodLogAddActivity_MembersInjector(Provider<FoodListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FoodLogAddActivity> create(
      Provider<FoodListPresenter> presenterProvider) {
    return new FoodLogAddActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FoodLogAddActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * The annotation names the field this method writes; because the field is assigned directly, it
   * must be visible from this package.
   */
  @InjectedFieldSignature("br.com.valsatro.app.activity.diary.FoodLogAddActivity.presenter")
  public static void injectPresenter(FoodLogAddActivity instance, FoodListPresenter presenter) {
    instance.presenter = presenter;
  }
}
