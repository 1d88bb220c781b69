/*
 * Creates FoodSearchPresenter objects from six providers: create stores them, get resolves each
 * one, and newInstance passes the results to the presenter constructor. The factory keeps no
 * instance, so every get builds a new presenter and resolves every dependency again. Sharing a
 * single presenter is left to the caller; DaggerFoodSearchComponent does this by wrapping the
 * factory in DoubleCheck. newInstance can also be called directly with ready objects, bypassing
 * the providers.
 */
package br.com.valsatro.app.mvp.presentation.food_search;

import br.com.valsatro.app.mvp.data.repository.FoodSearchRepository;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.presentation.common.mapper.ErrorViewModelMapper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class FoodSearchPresenter_Factory implements Factory<FoodSearchPresenter> {
  private final Provider<FoodSearchRepository> responseRepositoryProvider;

  private final Provider<FoodRealmViewModelMapper> foodsResultViewModelMapperProvider;

  private final Provider<ErrorViewModelMapper> errorViewModelMapperProvider;

  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  private final Provider<FoodSearchView> viewProvider;

  public FoodSearchPresenter_Factory(Provider<FoodSearchRepository> responseRepositoryProvider,
      Provider<FoodRealmViewModelMapper> foodsResultViewModelMapperProvider,
      Provider<ErrorViewModelMapper> errorViewModelMapperProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider, Provider<FoodSearchView> viewProvider) {
    this.responseRepositoryProvider = responseRepositoryProvider;
    this.foodsResultViewModelMapperProvider = foodsResultViewModelMapperProvider;
    this.errorViewModelMapperProvider = errorViewModelMapperProvider;
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public FoodSearchPresenter get() {
    // Providers are resolved in constructor order: repository, search result mapper, error mapper,
    // subscriberOn executor, observerOn executor, view. If any get throws, no presenter is built.
    // This argument order must stay in step with newInstance's parameter list.
    return newInstance(responseRepositoryProvider.get(), foodsResultViewModelMapperProvider.get(), errorViewModelMapperProvider.get(), subscriberOnProvider.get(), observerOnProvider.get(), viewProvider.get());
  }

  public static FoodSearchPresenter_Factory create(
      Provider<FoodSearchRepository> responseRepositoryProvider,
      Provider<FoodRealmViewModelMapper> foodsResultViewModelMapperProvider,
      Provider<ErrorViewModelMapper> errorViewModelMapperProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider, Provider<FoodSearchView> viewProvider) {
    // Only stores the providers; nothing is resolved until get is called, so a provider that is
    // not yet usable fails only at that point.
    return new FoodSearchPresenter_Factory(responseRepositoryProvider, foodsResultViewModelMapperProvider, errorViewModelMapperProvider, subscriberOnProvider, observerOnProvider, viewProvider);
  }

  public static FoodSearchPresenter newInstance(FoodSearchRepository responseRepository,
      FoodRealmViewModelMapper foodsResultViewModelMapper,
      ErrorViewModelMapper errorViewModelMapper, ThreadExecutor subscriberOn,
      PostThreadExecutor observerOn, FoodSearchView view) {
    // Arguments reach the presenter constructor unchanged and unchecked, so a null passed here is
    // handed on as is.
    return new FoodSearchPresenter(responseRepository, foodsResultViewModelMapper, errorViewModelMapper, subscriberOn, observerOn, view);
  }
}
