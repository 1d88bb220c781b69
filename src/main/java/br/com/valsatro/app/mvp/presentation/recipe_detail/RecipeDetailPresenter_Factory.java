/*
 * Creates RecipeDetailPresenter objects from six stored providers. get resolves them and hands the
 * results to newInstance, which calls the presenter constructor. No instance is kept, so each get
 * yields a new presenter with freshly resolved dependencies; reuse comes only from a caller-side
 * wrapper, which is DoubleCheck in DaggerRecipeDetailComponent. newInstance can be called on its
 * own with ready objects.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail;

import br.com.valsatro.app.mvp.data.repository.RecipeRepository;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.presentation.common.mapper.ErrorViewModelMapper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class RecipeDetailPresenter_Factory implements Factory<RecipeDetailPresenter> {
  private final Provider<ErrorViewModelMapper> errorViewModelMapperProvider;

  private final Provider<RecipeRepository> recipeRepositoryProvider;

  private final Provider<RecipeDetailView> viewProvider;

  private final Provider<RecipeDetailResultViewModelMapper> recipeMapperProvider;

  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  public RecipeDetailPresenter_Factory(
      Provider<ErrorViewModelMapper> errorViewModelMapperProvider,
      Provider<RecipeRepository> recipeRepositoryProvider,
      Provider<RecipeDetailView> viewProvider,
      Provider<RecipeDetailResultViewModelMapper> recipeMapperProvider,
      Provider<ThreadExecutor> subscriberOnProvider, Provider<PostThreadExecutor> observerOnProvider) {
    this.errorViewModelMapperProvider = errorViewModelMapperProvider;
    this.recipeRepositoryProvider = recipeRepositoryProvider;
    this.viewProvider = viewProvider;
    this.recipeMapperProvider = recipeMapperProvider;
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
  }

  @Override
  public RecipeDetailPresenter get() {
    // Resolution order is error mapper, repository, view, result mapper, subscriberOn executor,
    // observerOn executor, matching newInstance's parameters. An exception from any provider stops
    // construction.
    return newInstance(errorViewModelMapperProvider.get(), recipeRepositoryProvider.get(), viewProvider.get(), recipeMapperProvider.get(), subscriberOnProvider.get(), observerOnProvider.get());
  }

  public static RecipeDetailPresenter_Factory create(
      Provider<ErrorViewModelMapper> errorViewModelMapperProvider,
      Provider<RecipeRepository> recipeRepositoryProvider, Provider<RecipeDetailView> viewProvider,
      Provider<RecipeDetailResultViewModelMapper> recipeMapperProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    // Only stores the six providers; none of them is asked for a value until get runs.
    return new RecipeDetailPresenter_Factory(errorViewModelMapperProvider, recipeRepositoryProvider, viewProvider, recipeMapperProvider, subscriberOnProvider, observerOnProvider);
  }

  public static RecipeDetailPresenter newInstance(ErrorViewModelMapper errorViewModelMapper,
      RecipeRepository recipeRepository, RecipeDetailView view,
      RecipeDetailResultViewModelMapper recipeMapper, ThreadExecutor subscriberOn,
      PostThreadExecutor observerOn) {
    // Arguments are forwarded unchanged and without null checks to the presenter constructor.
    return new RecipeDetailPresenter(errorViewModelMapper, recipeRepository, view, recipeMapper, subscriberOn, observerOn);
  }
}
