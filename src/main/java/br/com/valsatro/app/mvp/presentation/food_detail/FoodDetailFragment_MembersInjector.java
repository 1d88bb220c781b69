/*
 * Sets the presenter field of a FoodDetailFragment. injectMembers takes one presenter from the
 * provider and hands it to injectPresenter, which writes the field directly, so the field must
 * stay visible and keep the name presenter. Because FoodDetailPresenter is @PerScene, one
 * component yields the same instance each time.
 */
package br.com.valsatro.app.mvp.presentation.food_detail;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class FoodDetailFragment_MembersInjector implements MembersInjector<FoodDetailFragment> {
  private final Provider<FoodDetailPresenter> presenterProvider;

  public FoodDetailFragment_MembersInjector(Provider<FoodDetailPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FoodDetailFragment> create(
      Provider<FoodDetailPresenter> presenterProvider) {
    return new FoodDetailFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FoodDetailFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("br.com.valsatro.app.mvp.presentation.food_detail.FoodDetailFragment.presenter")
  public static void injectPresenter(FoodDetailFragment instance, FoodDetailPresenter presenter) {
    instance.presenter = presenter;
  }
}
