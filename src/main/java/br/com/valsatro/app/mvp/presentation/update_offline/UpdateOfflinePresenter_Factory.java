/*
 * Builds UpdateOfflinePresenter instances for Dagger's generated component. The three providers
 * handed to create or to the constructor are kept. Each call to get pulls a repository, a
 * background ThreadExecutor and a PostThreadExecutor from them and passes them, in that order, to
 * newInstance, which calls the presenter's constructor. Whether those dependencies are fresh or
 * shared across calls depends on how each provider is scoped, not on this class.
 */
package br.com.valsatro.app.mvp.presentation.update_offline;

import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class UpdateOfflinePresenter_Factory implements Factory<UpdateOfflinePresenter> {
  private final Provider<UpdateOfflineRepository> repositoryProvider;

  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  public UpdateOfflinePresenter_Factory(Provider<UpdateOfflineRepository> repositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    this.repositoryProvider = repositoryProvider;
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
  }

  @Override
  public UpdateOfflinePresenter get() {
    // Providers are queried at get time rather than in the constructor, so a dependency is not
    // resolved until a presenter is actually requested.
    return newInstance(repositoryProvider.get(), subscriberOnProvider.get(), observerOnProvider.get());
  }

  public static UpdateOfflinePresenter_Factory create(
      Provider<UpdateOfflineRepository> repositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    return new UpdateOfflinePresenter_Factory(repositoryProvider, subscriberOnProvider, observerOnProvider);
  }

  /**
   * Static, so a caller that already holds resolved dependencies can build a presenter without
   * creating a factory object.
   */
  public static UpdateOfflinePresenter newInstance(UpdateOfflineRepository repository,
      ThreadExecutor subscriberOn, PostThreadExecutor observerOn) {
    return new UpdateOfflinePresenter(repository, subscriberOn, observerOn);
  }
}
