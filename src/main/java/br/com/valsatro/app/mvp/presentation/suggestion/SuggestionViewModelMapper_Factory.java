/*
 * Creates SuggestionViewModelMapper objects from a Context provider, a card mapper provider and a
 * total-carbs mapper provider. get reads each provider once and hands the values to newInstance,
 * which calls the mapper constructor. No instance is cached, so each get returns a new mapper.
 */
package br.com.valsatro.app.mvp.presentation.suggestion;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SuggestionViewModelMapper_Factory implements Factory<SuggestionViewModelMapper> {
  private final Provider<Context> contextProvider;

  private final Provider<SuggestionCardViewModelMapper> cardMapperProvider;

  private final Provider<TotalCarbsInfoViewModelMapper> totalCarbsInfoViewModelMapperProvider;

  public SuggestionViewModelMapper_Factory(Provider<Context> contextProvider,
      Provider<SuggestionCardViewModelMapper> cardMapperProvider,
      Provider<TotalCarbsInfoViewModelMapper> totalCarbsInfoViewModelMapperProvider) {
    this.contextProvider = contextProvider;
    this.cardMapperProvider = cardMapperProvider;
    this.totalCarbsInfoViewModelMapperProvider = totalCarbsInfoViewModelMapperProvider;
  }

  @Override
  public SuggestionViewModelMapper get() {
    // With the suggestion component's providers, one get here also builds a fresh card mapper with
    // its three sub-mappers and a fresh total-carbs mapper. That makes six mapper objects in
    // total, all sharing one Context.
    return newInstance(contextProvider.get(), cardMapperProvider.get(), totalCarbsInfoViewModelMapperProvider.get());
  }

  public static SuggestionViewModelMapper_Factory create(Provider<Context> contextProvider,
      Provider<SuggestionCardViewModelMapper> cardMapperProvider,
      Provider<TotalCarbsInfoViewModelMapper> totalCarbsInfoViewModelMapperProvider) {
    return new SuggestionViewModelMapper_Factory(contextProvider, cardMapperProvider, totalCarbsInfoViewModelMapperProvider);
  }

  public static SuggestionViewModelMapper newInstance(Context context,
      SuggestionCardViewModelMapper cardMapper,
      TotalCarbsInfoViewModelMapper totalCarbsInfoViewModelMapper) {
    return new SuggestionViewModelMapper(context, cardMapper, totalCarbsInfoViewModelMapper);
  }
}
