/*
 * Fills the adapter and vmFactory fields of a JourneyFragment by assigning them directly, so both
 * fields must be visible from this package rather than private. injectMembers fetches a value from
 * each provider on each call, the adapter first and then the view model factory. The static inject
 * methods also serve callers that already hold the values, as DaggerJourneyComponent does.
 */
package br.com.quarenex.journey;

import br.com.quarenex.journey.view_model.JourneyViewModelFactory;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class JourneyFragment_MembersInjector implements MembersInjector<JourneyFragment> {
  private final Provider<JourneyAdapter> adapterProvider;

  private final Provider<JourneyViewModelFactory> vmFactoryProvider;

  public JourneyFragment_MembersInjector(Provider<JourneyAdapter> adapterProvider,
      Provider<JourneyViewModelFactory> vmFactoryProvider) {
    this.adapterProvider = adapterProvider;
    this.vmFactoryProvider = vmFactoryProvider;
  }

  public static MembersInjector<JourneyFragment> create(Provider<JourneyAdapter> adapterProvider,
      Provider<JourneyViewModelFactory> vmFactoryProvider) {
    return new JourneyFragment_MembersInjector(adapterProvider, vmFactoryProvider);
  }

  @Override
  public void injectMembers(JourneyFragment instance) {
    // Both providers are asked again on every call, so injecting the same fragment twice replaces
    // its fields with whatever the providers return at that time.
    injectAdapter(instance, adapterProvider.get());
    injectVmFactory(instance, vmFactoryProvider.get());
  }

  // The annotation records which fragment field this method writes.
  @InjectedFieldSignature("br.com.quarenex.journey.JourneyFragment.adapter")
  public static void injectAdapter(JourneyFragment instance, JourneyAdapter adapter) {
    instance.adapter = adapter;
  }

  @InjectedFieldSignature("br.com.quarenex.journey.JourneyFragment.vmFactory")
  public static void injectVmFactory(JourneyFragment instance, JourneyViewModelFactory vmFactory) {
    instance.vmFactory = vmFactory;
  }
}
