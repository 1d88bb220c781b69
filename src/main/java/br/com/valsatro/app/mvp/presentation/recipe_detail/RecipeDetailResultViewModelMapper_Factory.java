/*
 * Creates RecipeDetailResultViewModelMapper objects from a Context and two sub-mappers, each
 * supplied by a provider. get resolves all three and passes them to newInstance; nothing is cached
 * here, so each get builds a new mapper. In DaggerRecipeDetailComponent the context provider is
 * the cached activity context and the two sub-mapper providers are uncached.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class RecipeDetailResultViewModelMapper_Factory implements Factory<RecipeDetailResultViewModelMapper> {
  private final Provider<Context> contextProvider;

  private final Provider<RecipeDetailViewModelMapper> recipeDetailViewModelMapperProvider;

  private final Provider<RecipeDetailContextViewModelMapper> recipeDetailContextViewModelMapperProvider;

  public RecipeDetailResultViewModelMapper_Factory(Provider<Context> contextProvider,
      Provider<RecipeDetailViewModelMapper> recipeDetailViewModelMapperProvider,
      Provider<RecipeDetailContextViewModelMapper> recipeDetailContextViewModelMapperProvider) {
    this.contextProvider = contextProvider;
    this.recipeDetailViewModelMapperProvider = recipeDetailViewModelMapperProvider;
    this.recipeDetailContextViewModelMapperProvider = recipeDetailContextViewModelMapperProvider;
  }

  @Override
  public RecipeDetailResultViewModelMapper get() {
    // Resolved in the order context, view model mapper, context view model mapper, matching
    // newInstance's parameters. A failing provider aborts the call.
    return newInstance(contextProvider.get(), recipeDetailViewModelMapperProvider.get(), recipeDetailContextViewModelMapperProvider.get());
  }

  public static RecipeDetailResultViewModelMapper_Factory create(
      Provider<Context> contextProvider,
      Provider<RecipeDetailViewModelMapper> recipeDetailViewModelMapperProvider,
      Provider<RecipeDetailContextViewModelMapper> recipeDetailContextViewModelMapperProvider) {
    // Only stores the providers; they are first used when get is called.
    return new RecipeDetailResultViewModelMapper_Factory(contextProvider, recipeDetailViewModelMapperProvider, recipeDetailContextViewModelMapperProvider);
  }

  public static RecipeDetailResultViewModelMapper newInstance(Context context,
      RecipeDetailViewModelMapper recipeDetailViewModelMapper,
      RecipeDetailContextViewModelMapper recipeDetailContextViewModelMapper) {
    // Forwards its three arguments unchanged and unchecked to the mapper's constructor.
    return new RecipeDetailResultViewModelMapper(context, recipeDetailViewModelMapper, recipeDetailContextViewModelMapper);
  }
}
