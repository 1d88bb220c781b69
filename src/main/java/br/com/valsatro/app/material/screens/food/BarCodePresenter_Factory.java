/*
 * A Dagger factory that builds a BarCodePresenter. It takes three providers: the bar code API, an
 * executor for background work and one for posting results. Dagger calls create once to hold the
 * providers, then calls get whenever a presenter is needed. Each get constructs a new presenter.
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
public final class BarCodePresenter_Factory implements Factory<BarCodePresenter> {
  private final Provider<BarCodeApi> apiProvider;

  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  public BarCodePresenter_Factory(Provider<BarCodeApi> apiProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    this.apiProvider = apiProvider;
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
  }

  @Override
  public BarCodePresenter get() {
    // The providers are read at call time, not in the constructor, so each presenter gets whatever
    // the providers supply at that moment.
    return newInstance(apiProvider.get(), subscriberOnProvider.get(), observerOnProvider.get());
  }

  public static BarCodePresenter_Factory create(Provider<BarCodeApi> apiProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    return new BarCodePresenter_Factory(apiProvider, subscriberOnProvider, observerOnProvider);
  }

  // Builds the presenter directly from ready-made dependencies, without going through providers.
  public static BarCodePresenter newInstance(BarCodeApi api, ThreadExecutor subscriberOn,
      PostThreadExecutor observerOn) {
    return new BarCodePresenter(api, subscriberOn, observerOn);
  }
}
