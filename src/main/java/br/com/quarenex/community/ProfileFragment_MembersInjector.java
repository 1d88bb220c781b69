/*
 * Fills two fields of an existing ProfileFragment: adapter from a ProfileAdapter provider and
 * vmFactory from a CommunityViewModelFactory provider. injectMembers() fetches each value and
 * passes it to its own static setter. Each setter writes its field directly, so both fields must
 * be visible in this package. The setters can also be called on their own with values already in
 * hand.
 */
package br.com.quarenex.community;

import br.com.quarenex.community.view_model.CommunityViewModelFactory;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  private final Provider<ProfileAdapter> adapterProvider;

  private final Provider<CommunityViewModelFactory> vmFactoryProvider;

  public ProfileFragment_MembersInjector(Provider<ProfileAdapter> adapterProvider,
      Provider<CommunityViewModelFactory> vmFactoryProvider) {
    this.adapterProvider = adapterProvider;
    this.vmFactoryProvider = vmFactoryProvider;
  }

  public static MembersInjector<ProfileFragment> create(
      Provider<ProfileAdapter> adapterProvider,
      Provider<CommunityViewModelFactory> vmFactoryProvider) {
    return new ProfileFragment_MembersInjector(adapterProvider, vmFactoryProvider);
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    // The adapter is assigned first, then the factory, and each provider is asked once per
    // injectMembers() call.
    injectAdapter(instance, adapterProvider.get());
    injectVmFactory(instance, vmFactoryProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.community.ProfileFragment.adapter")
  public static void injectAdapter(ProfileFragment instance, ProfileAdapter adapter) {
    // Plain field write, so a later call replaces the previous adapter.
    instance.adapter = adapter;
  }

  @InjectedFieldSignature("br.com.quarenex.community.ProfileFragment.vmFactory")
  public static void injectVmFactory(ProfileFragment instance,
      CommunityViewModelFactory vmFactory) {
    instance.vmFactory = vmFactory;
  }
}
