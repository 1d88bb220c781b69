/*
 * Builds FoodDetailPresenter objects for Dagger from seven providers. create wraps the providers
 * into a factory, get pulls one value from each and hands them to newInstance, and newInstance
 * calls the presenter constructor with ready values. In DaggerFoodDetailComponent this factory is
 * wrapped in DoubleCheck, so there get runs at most once per component. The factory itself holds
 * no state besides the providers and caches no presenter.
 */
package br.com.valsatro.app.mvp.presentation.food_detail;

import br.com.valsatro.app.mvp.data.repository.FoodSearchRepository;
import br.com.valsatro.app.mvp.data.repository.UserRepository;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.presentation.common.mapper.ErrorViewModelMapper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class FoodDetailPresenter_Factory implements Factory<FoodDetailPresenter> {
  private final Provider<ErrorViewModelMapper> errorViewModelMapperProvider;

  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  private final Provider<FoodDetailView> viewProvider;

  /**
   * Despite its name, this provider supplies a FoodDetailViewModelMapper, which becomes the
   * constructor's fifth argument.
   */
  private final Provider<FoodDetailViewModelMapper> foodDetailViewModelProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<FoodSearchRepository> foodSearchRepositoryProvider;

  public FoodDetailPresenter_Factory(Provider<ErrorViewModelMapper> errorViewModelMapperProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider, Provider<FoodDetailView> viewProvider,
      Provider<FoodDetailViewModelMapper> foodDetailViewModelProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<FoodSearchRepository> foodSearchRepositoryProvider) {
    // Providers are stored as given, without null checks, so a null provider only fails once get
    // runs.
    this.errorViewModelMapperProvider = errorViewModelMapperProvider;
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
    this.viewProvider = viewProvider;
    this.foodDetailViewModelProvider = foodDetailViewModelProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.foodSearchRepositoryProvider = foodSearchRepositoryProvider;
  }

  @Override
  public FoodDetailPresenter get() {
    // The seven get calls run left to right in argument order, so a provider that fails stops the
    // later ones from running. Whether each value is new or shared is up to its provider: in
    // DaggerFoodDetailComponent only the view provider is wrapped in DoubleCheck among these
    // seven.
    return newInstance(errorViewModelMapperProvider.get(), subscriberOnProvider.get(), observerOnProvider.get(), viewProvider.get(), foodDetailViewModelProvider.get(), userRepositoryProvider.get(), foodSearchRepositoryProvider.get());
  }

  public static FoodDetailPresenter_Factory create(
      Provider<ErrorViewModelMapper> errorViewModelMapperProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider, Provider<FoodDetailView> viewProvider,
      Provider<FoodDetailViewModelMapper> foodDetailViewModelProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<FoodSearchRepository> foodSearchRepositoryProvider) {
    // Equivalent to calling the constructor; kept as a static entry so callers hold only Factory
    // references.
    return new FoodDetailPresenter_Factory(errorViewModelMapperProvider, subscriberOnProvider, observerOnProvider, viewProvider, foodDetailViewModelProvider, userRepositoryProvider, foodSearchRepositoryProvider);
  }

  public static FoodDetailPresenter newInstance(ErrorViewModelMapper errorViewModelMapper,
      ThreadExecutor subscriberOn, PostThreadExecutor observerOn, FoodDetailView view,
      FoodDetailViewModelMapper foodDetailViewModelMapper, UserRepository userRepository,
      FoodSearchRepository foodSearchRepository) {
    // Arguments follow the presenter constructor's order: error mapper, subscribe executor,
    // observe executor, view, view model mapper, user repository, food search repository. Because
    // every parameter has a distinct type, a swapped pair fails to compile rather than running
    // wrongly.
    return new FoodDetailPresenter(errorViewModelMapper, subscriberOn, observerOn, view, foodDetailViewModelMapper, userRepository, foodSearchRepository);
  }
}
