/*
 * Creates a fresh RecipeDetailViewModelMapper on each get, with the Context its provider returns
 * at that time. newInstance builds one directly from a given Context.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class RecipeDetailViewModelMapper_Factory implements Factory<RecipeDetailViewModelMapper> {
  private final Provider<Context> contextProvider;

  public RecipeDetailViewModelMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecipeDetailViewModelMapper get() {
    // The context is fetched on each call, so this factory holds only the provider, never a
    // Context.
    return newInstance(contextProvider.get());
  }

  public static RecipeDetailViewModelMapper_Factory create(Provider<Context> contextProvider) {
    return new RecipeDetailViewModelMapper_Factory(contextProvider);
  }

  public static RecipeDetailViewModelMapper newInstance(Context context) {
    return new RecipeDetailViewModelMapper(context);
  }
}
