/*
 * Creates FoodDetailViewModelMapper from two providers, one for a Context and one for a
 * MeasureViewModelMapper. get() asks each provider on every call and builds a new mapper. create
 * wraps the providers for a component, and newInstance builds a mapper from ready values. The
 * argument order follows the mapper's constructor, so any reordering there must be matched here.
 */
package br.com.valsatro.app.mvp.presentation.food_detail;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class FoodDetailViewModelMapper_Factory implements Factory<FoodDetailViewModelMapper> {
  private final Provider<Context> contextProvider;

  private final Provider<MeasureViewModelMapper> measureViewModelMapperProvider;

  public FoodDetailViewModelMapper_Factory(Provider<Context> contextProvider,
      Provider<MeasureViewModelMapper> measureViewModelMapperProvider) {
    this.contextProvider = contextProvider;
    this.measureViewModelMapperProvider = measureViewModelMapperProvider;
  }

  @Override
  public FoodDetailViewModelMapper get() {
    return newInstance(contextProvider.get(), measureViewModelMapperProvider.get());
  }

  public static FoodDetailViewModelMapper_Factory create(Provider<Context> contextProvider,
      Provider<MeasureViewModelMapper> measureViewModelMapperProvider) {
    return new FoodDetailViewModelMapper_Factory(contextProvider, measureViewModelMapperProvider);
  }

  public static FoodDetailViewModelMapper newInstance(Context context,
      MeasureViewModelMapper measureViewModelMapper) {
    return new FoodDetailViewModelMapper(context, measureViewModelMapper);
  }
}
