/*
 * Assigns the factory field of MeditationsDiscoveryFragment in one of two ways. This
 * MembersInjector pulls a factory from its Provider whenever injectMembers runs, and the component
 * takes the other path through the static injectFactory.
 */
package br.com.quarenex.meditation.ui;

import br.com.quarenex.meditation.view_model.ViewModelFactoryMeditation;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MeditationsDiscoveryFragment_MembersInjector implements MembersInjector<MeditationsDiscoveryFragment> {
  private final Provider<ViewModelFactoryMeditation> factoryProvider;

  public MeditationsDiscoveryFragment_MembersInjector(
      Provider<ViewModelFactoryMeditation> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<MeditationsDiscoveryFragment> create(
      Provider<ViewModelFactoryMeditation> factoryProvider) {
    return new MeditationsDiscoveryFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(MeditationsDiscoveryFragment instance) {
    // The provider is queried on each injection, so repeated calls may hand the fragment a
    // different factory object.
    injectFactory(instance, factoryProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.meditation.ui.MeditationsDiscoveryFragment.factory")
  public static void injectFactory(MeditationsDiscoveryFragment instance,
      ViewModelFactoryMeditation factory) {
    // Assigns without a null check; the field must be accessible from this package.
    instance.factory = factory;
  }
}
