/*
 * Dagger factory that builds a SuggestionMealViewModelMapper from the Context its provider yields.
 * It keeps no mapper, only the provider.
 */
package br.com.valsatro.app.mvp.presentation.suggestion;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SuggestionMealViewModelMapper_Factory implements Factory<SuggestionMealViewModelMapper> {
  private final Provider<Context> contextProvider;

  public SuggestionMealViewModelMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SuggestionMealViewModelMapper get() {
    // Each call asks the provider again and builds a new mapper.
    return newInstance(contextProvider.get());
  }

  public static SuggestionMealViewModelMapper_Factory create(Provider<Context> contextProvider) {
    return new SuggestionMealViewModelMapper_Factory(contextProvider);
  }

  /**
   * Builds the mapper directly, for a caller that already holds a Context.
   */
  public static SuggestionMealViewModelMapper newInstance(Context context) {
    return new SuggestionMealViewModelMapper(context);
  }
}
