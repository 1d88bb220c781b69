/*
 * Builds a FastingHistoryPresenter from four Providers, one per constructor argument. create and
 * the constructor only store the providers, and nothing is fetched until get. Each get then reads
 * every provider once and passes the values to newInstance, so each call yields a new presenter
 * whose arguments are shared or fresh according to each provider's own scoping.
 * DaggerFastingComponent calls the presenter constructor directly rather than going through this
 * class.
 */
package br.com.valsatro.app.fasting.presenter;

import br.com.valsatro.app.fasting.repository.FastingRepository;
import br.com.valsatro.app.fasting.view.FastingHistoryView;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class FastingHistoryPresenter_Factory implements Factory<FastingHistoryPresenter> {
  private final Provider<FastingHistoryView> viewProvider;

  private final Provider<FastingRepository> repositoryProvider;

  /**
   * The subscriberOn and observerOn names carry the ThreadExecutor and PostThreadExecutor values
   * into the presenter's matching constructor parameters.
   */
  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  public FastingHistoryPresenter_Factory(Provider<FastingHistoryView> viewProvider,
      Provider<FastingRepository> repositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    this.viewProvider = viewProvider;
    this.repositoryProvider = repositoryProvider;
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
  }

  @Override
  public FastingHistoryPresenter get() {
    // The providers are read in constructor-argument order, and if any of them throws, no
    // presenter is created.
    return newInstance(viewProvider.get(), repositoryProvider.get(), subscriberOnProvider.get(), observerOnProvider.get());
  }

  public static FastingHistoryPresenter_Factory create(Provider<FastingHistoryView> viewProvider,
      Provider<FastingRepository> repositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    return new FastingHistoryPresenter_Factory(viewProvider, repositoryProvider, subscriberOnProvider, observerOnProvider);
  }

  public static FastingHistoryPresenter newInstance(FastingHistoryView view,
      FastingRepository repository, ThreadExecutor subscriberOn, PostThreadExecutor observerOn) {
    return new FastingHistoryPresenter(view, repository, subscriberOn, observerOn);
  }
}
