/*
 * Dagger factory that builds a TotalCarbsInfoViewModelMapper from the Context its provider yields.
 * It keeps only the provider, never a mapper.
 */
package br.com.valsatro.app.mvp.presentation.suggestion;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class TotalCarbsInfoViewModelMapper_Factory implements Factory<TotalCarbsInfoViewModelMapper> {
  private final Provider<Context> contextProvider;

  public TotalCarbsInfoViewModelMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TotalCarbsInfoViewModelMapper get() {
    // Each call asks the provider again and builds a new mapper.
    return newInstance(contextProvider.get());
  }

  public static TotalCarbsInfoViewModelMapper_Factory create(Provider<Context> contextProvider) {
    return new TotalCarbsInfoViewModelMapper_Factory(contextProvider);
  }

  /**
   * Builds the mapper directly, for a caller that already holds a Context.
   */
  public static TotalCarbsInfoViewModelMapper newInstance(Context context) {
    return new TotalCarbsInfoViewModelMapper(context);
  }
}
