/*
 * Creates FoodRealmViewModelMapper, which turns search results into list rows, from a Context
 * provider and a MeasureViewModelMapper provider. get() asks both providers on every call.
 * MeasureViewModelMapper carries no scope, so each new FoodRealmViewModelMapper receives its own
 * measure mapper. create keeps the providers, and newInstance builds from ready values in
 * constructor order.
 */
package br.com.valsatro.app.mvp.presentation.food_search;

import android.content.Context;

import br.com.valsatro.app.mvp.presentation.food_detail.MeasureViewModelMapper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class FoodRealmViewModelMapper_Factory implements Factory<FoodRealmViewModelMapper> {
  private final Provider<Context> contextProvider;

  private final Provider<MeasureViewModelMapper> measureViewModelMapperProvider;

  public FoodRealmViewModelMapper_Factory(Provider<Context> contextProvider,
      Provider<MeasureViewModelMapper> measureViewModelMapperProvider) {
    this.contextProvider = contextProvider;
    this.measureViewModelMapperProvider = measureViewModelMapperProvider;
  }

  @Override
  public FoodRealmViewModelMapper get() {
    return newInstance(contextProvider.get(), measureViewModelMapperProvider.get());
  }

  public static FoodRealmViewModelMapper_Factory create(Provider<Context> contextProvider,
      Provider<MeasureViewModelMapper> measureViewModelMapperProvider) {
    return new FoodRealmViewModelMapper_Factory(contextProvider, measureViewModelMapperProvider);
  }

  public static FoodRealmViewModelMapper newInstance(Context context,
      MeasureViewModelMapper measureViewModelMapper) {
    return new FoodRealmViewModelMapper(context, measureViewModelMapper);
  }
}
