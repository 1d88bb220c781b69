/*
 * Sets UtilityActivity's vmFactory field for Dagger. injectMembers takes a factory from the
 * provider on each call and passes it to the static injectVmFactory. The component calls
 * injectVmFactory directly with a factory it built itself, bypassing the provider. The
 * InjectedFieldSignature annotation names the field being written.
 */
package br.com.quarenex.utility.ui;

import br.com.quarenex.utility.view_model.ViewModelFactoryApp;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class UtilityActivity_MembersInjector implements MembersInjector<UtilityActivity> {
  private final Provider<ViewModelFactoryApp> vmFactoryProvider;

  public UtilityActivity_MembersInjector(Provider<ViewModelFactoryApp> vmFactoryProvider) {
    this.vmFactoryProvider = vmFactoryProvider;
  }

  public static MembersInjector<UtilityActivity> create(Provider<ViewModelFactoryApp> vmFactoryProvider) {
    return new UtilityActivity_MembersInjector(vmFactoryProvider);
  }

  @Override
  public void injectMembers(UtilityActivity instance) {
    injectVmFactory(instance, vmFactoryProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.utility.ui.UtilityActivity.vmFactory")
  public static void injectVmFactory(UtilityActivity instance, ViewModelFactoryApp vmFactory) {
    instance.vmFactory = vmFactory;
  }
}
