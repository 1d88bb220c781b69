/*
 * Builds ReferrerPresenter instances for Dagger. The constructor or static create stores three
 * providers, and each get pulls one repository and two executors from them and hands them to
 * newInstance, which calls the presenter constructor. Nothing is cached here, so every get yields
 * a new presenter unless the caller wraps the factory, as DoubleCheck does elsewhere in this
 * document.
 */
package br.com.valsatro.app.mvp.presentation.referrer;

import br.com.valsatro.app.mvp.data.repository.PlgRepository;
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
public final class ReferrerPresenter_Factory implements Factory<ReferrerPresenter> {
  private final Provider<PlgRepository> plgRepositoryProvider;

  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  public ReferrerPresenter_Factory(Provider<PlgRepository> plgRepositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    this.plgRepositoryProvider = plgRepositoryProvider;
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
  }

  @Override
  public ReferrerPresenter get() {
    // The providers are queried in constructor-argument order on every call. A memoized provider
    // returns a shared object, while an unwrapped one may build a fresh object each time.
    return newInstance(plgRepositoryProvider.get(), subscriberOnProvider.get(), observerOnProvider.get());
  }

  public static ReferrerPresenter_Factory create(Provider<PlgRepository> plgRepositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    return new ReferrerPresenter_Factory(plgRepositoryProvider, subscriberOnProvider, observerOnProvider);
  }

  public static ReferrerPresenter newInstance(PlgRepository plgRepository, ThreadExecutor subscriberOn,
      PostThreadExecutor observerOn) {
    return new ReferrerPresenter(plgRepository, subscriberOn, observerOn);
  }
}
