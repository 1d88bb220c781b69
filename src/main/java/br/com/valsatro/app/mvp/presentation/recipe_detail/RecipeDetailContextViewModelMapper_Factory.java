/*
 * Builds a new RecipeDetailContextViewModelMapper on each get, passing the Context the provider
 * returns at that moment. newInstance does the same construction for a Context already in hand.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class RecipeDetailContextViewModelMapper_Factory implements Factory<RecipeDetailContextViewModelMapper> {
  private final Provider<Context> contextProvider;

  public RecipeDetailContextViewModelMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecipeDetailContextViewModelMapper get() {
    // Each call constructs a fresh mapper; this factory keeps no instance.
    return newInstance(contextProvider.get());
  }

  public static RecipeDetailContextViewModelMapper_Factory create(Provider<Context> contextProvider) {
    return new RecipeDetailContextViewModelMapper_Factory(contextProvider);
  }

  public static RecipeDetailContextViewModelMapper newInstance(Context context) {
    return new RecipeDetailContextViewModelMapper(context);
  }
}
