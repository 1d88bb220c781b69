/*
 * Sets the vmFactory field of MeditationStreamingActivity in one of two ways. This injector asks
 * its Provider for a factory on each injectMembers call, while the component calls the static
 * injectVmFactory directly.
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
public final class MeditationStreamingActivity_MembersInjector implements MembersInjector<MeditationStreamingActivity> {
  private final Provider<ViewModelFactoryMeditation> vmFactoryProvider;

  public MeditationStreamingActivity_MembersInjector(
      Provider<ViewModelFactoryMeditation> vmFactoryProvider) {
    this.vmFactoryProvider = vmFactoryProvider;
  }

  public static MembersInjector<MeditationStreamingActivity> create(
      Provider<ViewModelFactoryMeditation> vmFactoryProvider) {
    return new MeditationStreamingActivity_MembersInjector(vmFactoryProvider);
  }

  @Override
  public void injectMembers(MeditationStreamingActivity instance) {
    // Each call fetches a new value from the provider, so injecting again replaces the previous
    // factory.
    injectVmFactory(instance, vmFactoryProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.meditation.ui.MeditationStreamingActivity.vmFactory")
  public static void injectVmFactory(MeditationStreamingActivity instance,
      ViewModelFactoryMeditation vmFactory) {
    // Plain field assignment; vmFactory must be accessible from this package.
    instance.vmFactory = vmFactory;
  }
}
