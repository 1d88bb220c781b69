/*
 * Creates MeasureViewModelMapper from a Context provider. get() asks the provider on each call and
 * builds a new mapper with that context. The mapper keeps no state, so separate instances map
 * measures identically.
 */
package br.com.valsatro.app.mvp.presentation.food_detail;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MeasureViewModelMapper_Factory implements Factory<MeasureViewModelMapper> {
  private final Provider<Context> contextProvider;

  public MeasureViewModelMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MeasureViewModelMapper get() {
    return newInstance(contextProvider.get());
  }

  public static MeasureViewModelMapper_Factory create(Provider<Context> contextProvider) {
    return new MeasureViewModelMapper_Factory(contextProvider);
  }

  public static MeasureViewModelMapper newInstance(Context context) {
    return new MeasureViewModelMapper(context);
  }
}
