/*
 * Creates SuggestionCardViewModelMapper objects from four providers: the Context plus the
 * total-nutritional-info, meal and food mappers. The constructor or create stores the providers,
 * and each get asks all four once, then passes the results to newInstance, which runs the mapper
 * constructor. Nothing is cached, so each get builds a new card mapper. Whether its Context and
 * sub-mappers are shared depends on the providers passed in.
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
public final class SuggestionCardViewModelMapper_Factory implements Factory<SuggestionCardViewModelMapper> {
  private final Provider<Context> contextProvider;

  private final Provider<TotalNutritionalInfoViewModelMapper> totalNutritionalInfoViewModelMapperProvider;

  private final Provider<SuggestionMealViewModelMapper> suggestionMealViewModelMapperProvider;

  private final Provider<SuggestionFoodViewModelMapper> suggestionFoodViewModelMapperProvider;

  public SuggestionCardViewModelMapper_Factory(Provider<Context> contextProvider,
      Provider<TotalNutritionalInfoViewModelMapper> totalNutritionalInfoViewModelMapperProvider,
      Provider<SuggestionMealViewModelMapper> suggestionMealViewModelMapperProvider,
      Provider<SuggestionFoodViewModelMapper> suggestionFoodViewModelMapperProvider) {
    this.contextProvider = contextProvider;
    this.totalNutritionalInfoViewModelMapperProvider = totalNutritionalInfoViewModelMapperProvider;
    this.suggestionMealViewModelMapperProvider = suggestionMealViewModelMapperProvider;
    this.suggestionFoodViewModelMapperProvider = suggestionFoodViewModelMapperProvider;
  }

  @Override
  public SuggestionCardViewModelMapper get() {
    // In the suggestion component the Context provider is memoized while the three mapper
    // providers are not, so one get here creates three new sub-mappers around a shared Context.
    return newInstance(contextProvider.get(), totalNutritionalInfoViewModelMapperProvider.get(), suggestionMealViewModelMapperProvider.get(), suggestionFoodViewModelMapperProvider.get());
  }

  public static SuggestionCardViewModelMapper_Factory create(Provider<Context> contextProvider,
      Provider<TotalNutritionalInfoViewModelMapper> totalNutritionalInfoViewModelMapperProvider,
      Provider<SuggestionMealViewModelMapper> suggestionMealViewModelMapperProvider,
      Provider<SuggestionFoodViewModelMapper> suggestionFoodViewModelMapperProvider) {
    return new SuggestionCardViewModelMapper_Factory(contextProvider, totalNutritionalInfoViewModelMapperProvider, suggestionMealViewModelMapperProvider, suggestionFoodViewModelMapperProvider);
  }

  // Static, so callers that hold plain objects can build the mapper without any providers. The
  // argument order matches the mapper constructor.
  public static SuggestionCardViewModelMapper newInstance(Context context,
      TotalNutritionalInfoViewModelMapper totalNutritionalInfoViewModelMapper,
      SuggestionMealViewModelMapper suggestionMealViewModelMapper,
      SuggestionFoodViewModelMapper suggestionFoodViewModelMapper) {
    return new SuggestionCardViewModelMapper(context, totalNutritionalInfoViewModelMapper, suggestionMealViewModelMapper, suggestionFoodViewModelMapper);
  }
}
