/*
 * Dagger factory for TotalNutritionalInfoViewModelMapper, which it builds from a Context. It
 * stores only the Context provider and creates nothing until get is called.
 */
package br.com.valsatro.app.mvp.presentation.suggestion;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class TotalNutritionalInfoViewModelMapper_Factory implements Factory<TotalNutritionalInfoViewModelMapper> {
  private final Provider<Context> contextProvider;

  public TotalNutritionalInfoViewModelMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TotalNutritionalInfoViewModelMapper get() {
    // Each call asks the provider again and builds a new mapper.
    return newInstance(contextProvider.get());
  }

  public static TotalNutritionalInfoViewModelMapper_Factory create(Provider<Context> contextProvider) {
    return new TotalNutritionalInfoViewModelMapper_Factory(contextProvider);
  }

  /**
   * Builds the mapper directly, for a caller that already holds a Context.
   */
  public static TotalNutritionalInfoViewModelMapper newInstance(Context context) {
    return new TotalNutritionalInfoViewModelMapper(context);
  }
}
