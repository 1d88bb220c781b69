/*
 * Builds GroupPresenter objects for Dagger. The factory keeps four providers and, on each get
 * call, takes one value from each and passes them in a fixed order to the presenter constructor.
 * The static create method wraps the providers into a factory. newInstance skips providers and
 * takes ready values, so a caller that already holds the dependencies can build a presenter
 * directly.
 */
package br.com.valsatro.app.mvp.group.presenter;

import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.group.repository.GroupRepository;
import br.com.valsatro.app.mvp.group.view.GroupView;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class GroupPresenter_Factory implements Factory<GroupPresenter> {
  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  private final Provider<GroupView> viewProvider;

  private final Provider<GroupRepository> groupRepositoryProvider;

  public GroupPresenter_Factory(Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider, Provider<GroupView> viewProvider,
      Provider<GroupRepository> groupRepositoryProvider) {
    // Providers are stored as given, without null checks, so a null provider only fails once get
    // runs.
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
    this.viewProvider = viewProvider;
    this.groupRepositoryProvider = groupRepositoryProvider;
  }

  @Override
  public GroupPresenter get() {
    // Each call asks every provider again and always builds a new presenter; whether the four
    // dependencies are shared or new depends on the providers passed in, because the factory
    // caches nothing.
    return newInstance(subscriberOnProvider.get(), observerOnProvider.get(), viewProvider.get(), groupRepositoryProvider.get());
  }

  public static GroupPresenter_Factory create(Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider, Provider<GroupView> viewProvider,
      Provider<GroupRepository> groupRepositoryProvider) {
    return new GroupPresenter_Factory(subscriberOnProvider, observerOnProvider, viewProvider, groupRepositoryProvider);
  }

  public static GroupPresenter newInstance(ThreadExecutor subscriberOn,
      PostThreadExecutor observerOn, GroupView view, GroupRepository groupRepository) {
    return new GroupPresenter(subscriberOn, observerOn, view, groupRepository);
  }
}
