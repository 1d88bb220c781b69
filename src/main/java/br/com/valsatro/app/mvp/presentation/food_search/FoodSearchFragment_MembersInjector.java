/*
 * Assigns the injected FoodSearchPresenter to FoodSearchFragment.presenter. injectMembers takes
 * one presenter from the provider per call and writes the field directly. This works because a
 * lateinit property exposes its backing field, named presenter, with the setter's visibility.
 * Injecting twice replaces the presenter.
 */
package br.com.valsatro.app.mvp.presentation.food_search;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class FoodSearchFragment_MembersInjector implements MembersInjector<FoodSearchFragment> {
  private final Provider<FoodSearchPresenter> presenterProvider;

  public FoodSearchFragment_MembersInjector(Provider<FoodSearchPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FoodSearchFragment> create(
      Provider<FoodSearchPresenter> presenterProvider) {
    return new FoodSearchFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FoodSearchFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("br.com.valsatro.app.mvp.presentation.food_search.FoodSearchFragment.presenter")
  public static void injectPresenter(FoodSearchFragment instance, FoodSearchPresenter presenter) {
    instance.presenter = presenter;
  }
}
