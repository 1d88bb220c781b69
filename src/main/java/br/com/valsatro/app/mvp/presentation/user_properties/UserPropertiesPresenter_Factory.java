/*
 * Builds UserPropertiesPresenter instances for Dagger's generated component. The factory keeps the
 * three providers given to create or to its constructor. On each get it asks them for a
 * PlgRepository, a background ThreadExecutor and a PostThreadExecutor, and passes these in that
 * order to newInstance, which calls the presenter's constructor directly.
 */
package br.com.valsatro.app.mvp.presentation.user_properties;

import br.com.valsatro.app.mvp.data.repository.PlgRepository;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class UserPropertiesPresenter_Factory implements Factory<UserPropertiesPresenter> {
  private final Provider<PlgRepository> plgRepositoryProvider;

  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  public UserPropertiesPresenter_Factory(Provider<PlgRepository> plgRepositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    this.plgRepositoryProvider = plgRepositoryProvider;
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
  }

  @Override
  public UserPropertiesPresenter get() {
    // Each get asks every provider again, so how long each dependency lives follows that
    // provider's scope; this factory caches nothing.
    return newInstance(plgRepositoryProvider.get(), subscriberOnProvider.get(), observerOnProvider.get());
  }

  public static UserPropertiesPresenter_Factory create(
      Provider<PlgRepository> plgRepositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    return new UserPropertiesPresenter_Factory(plgRepositoryProvider, subscriberOnProvider, observerOnProvider);
  }

  /**
   * Static, so a caller that already holds the three resolved dependencies can build a presenter
   * without a factory instance.
   */
  public static UserPropertiesPresenter newInstance(PlgRepository plgRepository,
      ThreadExecutor subscriberOn, PostThreadExecutor observerOn) {
    return new UserPropertiesPresenter(plgRepository, subscriberOn, observerOn);
  }
}
