/*
 * Injects the viewModelFactory field of a GroupActivity that was created elsewhere.
 * injectMembers() takes one CommunityViewModelFactory from the provider and passes it to the
 * static injectViewModelFactory, which assigns the field directly, so that field must be reachable
 * from this package.
 */
package br.com.quarenex.community;

import br.com.quarenex.community.view_model.CommunityViewModelFactory;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class GroupActivity_MembersInjector implements MembersInjector<GroupActivity> {
  private final Provider<CommunityViewModelFactory> viewModelFactoryProvider;

  public GroupActivity_MembersInjector(
      Provider<CommunityViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<GroupActivity> create(
      Provider<CommunityViewModelFactory> viewModelFactoryProvider) {
    return new GroupActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(GroupActivity instance) {
    // Must run before the activity uses viewModelFactory, because this is the step that fills it.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.community.GroupActivity.viewModelFactory")
  public static void injectViewModelFactory(GroupActivity instance,
      CommunityViewModelFactory viewModelFactory) {
    // Plain field write: any value already in the field is replaced.
    instance.viewModelFactory = viewModelFactory;
  }
}
