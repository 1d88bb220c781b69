/*
 * Sets RecipeDetailFragment's presenter field to the RecipeDetailPresenter its provider returns.
 * injectMembers asks the provider and injectPresenter only assigns, so the field is filled when
 * injectMembers runs, not when the fragment is created.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class RecipeDetailFragment_MembersInjector implements MembersInjector<RecipeDetailFragment> {
  private final Provider<RecipeDetailPresenter> presenterProvider;

  public RecipeDetailFragment_MembersInjector(Provider<RecipeDetailPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<RecipeDetailFragment> create(
      Provider<RecipeDetailPresenter> presenterProvider) {
    return new RecipeDetailFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(RecipeDetailFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("br.com.valsatro.app.mvp.presentation.recipe_detail.RecipeDetailFragment.presenter")
  public static void injectPresenter(RecipeDetailFragment instance, RecipeDetailPresenter presenter) {
    // This overwrites any presenter already set, so injecting twice swaps in whatever the provider
    // returns the second time.
    instance.presenter = presenter;
  }
}
