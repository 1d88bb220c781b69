/*
 * Sets the factory field of MeditationDetailsFragment in one of two ways. An injector object can
 * read its Provider each time it injects, or the component can call the static injectFactory
 * directly.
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
public final class MeditationDetailsFragment_MembersInjector implements MembersInjector<MeditationDetailsFragment> {
  private final Provider<ViewModelFactoryMeditation> factoryProvider;

  public MeditationDetailsFragment_MembersInjector(
      Provider<ViewModelFactoryMeditation> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<MeditationDetailsFragment> create(
      Provider<ViewModelFactoryMeditation> factoryProvider) {
    return new MeditationDetailsFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(MeditationDetailsFragment instance) {
    // The provider is called on every injection, so the fragment gets whatever object the provider
    // returns at that moment.
    injectFactory(instance, factoryProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.meditation.ui.MeditationDetailsFragment.factory")
  public static void injectFactory(MeditationDetailsFragment instance,
      ViewModelFactoryMeditation factory) {
    // Direct field write; the field must be visible from this package.
    instance.factory = factory;
  }
}
