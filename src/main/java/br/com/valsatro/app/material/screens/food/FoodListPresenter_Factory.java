/*
 * A Dagger factory that builds a FoodListPresenter from three providers: the food list repository,
 * an executor for background work and one for posting results. Dagger calls create once to hold
 * the providers, then calls get each time a presenter is needed. Every get constructs a new
 * presenter.
 */
package br.com.valsatro.app.material.screens.food;

import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FoodListPresenter_Factory implements Factory<FoodListPresenter> {
  private final Provider<FoodListRepository> repositoryProvider;

  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  public FoodListPresenter_Factory(Provider<FoodListRepository> repositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    this.repositoryProvider = repositoryProvider;
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
  }

  @Override
  public FoodListPresenter get() {
    // Each provider is asked for its value on every call, in repository, subscriber, observer
    // order, which matches the presenter constructor.
    return newInstance(repositoryProvider.get(), subscriberOnProvider.get(), observerOnProvider.get());
  }

  public static FoodListPresenter_Factory create(Provider<FoodListRepository> repositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    return new FoodListPresenter_Factory(repositoryProvider, subscriberOnProvider, observerOnProvider);
  }

  // Constructs the presenter straight from already-resolved dependencies; get delegates here after
  // resolving its providers.
  public static FoodListPresenter newInstance(FoodListRepository repository,
      ThreadExecutor subscriberOn, PostThreadExecutor observerOn) {
    return new FoodListPresenter(repository, subscriberOn, observerOn);
  }
}
