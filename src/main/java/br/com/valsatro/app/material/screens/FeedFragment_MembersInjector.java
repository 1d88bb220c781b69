/*
 * Dagger injector for FeedFragment's presenter field. injectMembers asks the MealPresenter
 * provider for an instance each time it runs and passes it to injectPresenter. That method assigns
 * the field directly, so the field has to be reachable from this package.
 */
package br.com.valsatro.app.material.screens;

import br.com.valsatro.app.material.screens.meal.MealPresenter;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class FeedFragment_MembersInjector implements MembersInjector<FeedFragment> {
  private final Provider<MealPresenter> presenterProvider;

  public FeedFragment_MembersInjector(Provider<MealPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FeedFragment> create(Provider<MealPresenter> presenterProvider) {
    return new FeedFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FeedFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("br.com.valsatro.app.material.screens.FeedFragment.presenter")
  public static void injectPresenter(FeedFragment instance, MealPresenter presenter) {
    instance.presenter = presenter;
  }
}
