/*
 * Fills two fields of SettingFragment, the category adapter and the view-model factory, each from
 * its own provider. injectMembers pulls one value from each provider per call, and the static
 * helpers let a component set either field on its own.
 */
package br.com.quarenex.setting.ui;

import br.com.quarenex.setting.view_model.SettingViewModelFactory;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SettingFragment_MembersInjector implements MembersInjector<SettingFragment> {
  private final Provider<SettingCategoryAdapter> adapterProvider;

  private final Provider<SettingViewModelFactory> vmFactoryProvider;

  public SettingFragment_MembersInjector(Provider<SettingCategoryAdapter> adapterProvider,
      Provider<SettingViewModelFactory> vmFactoryProvider) {
    this.adapterProvider = adapterProvider;
    this.vmFactoryProvider = vmFactoryProvider;
  }

  public static MembersInjector<SettingFragment> create(
      Provider<SettingCategoryAdapter> adapterProvider,
      Provider<SettingViewModelFactory> vmFactoryProvider) {
    return new SettingFragment_MembersInjector(adapterProvider, vmFactoryProvider);
  }

  @Override
  public void injectMembers(SettingFragment instance) {
    // The adapter is fetched and set before the factory. If adapterProvider.get throws, both
    // fields stay unset; if vmFactoryProvider.get throws, the adapter is already assigned but
    // vmFactory is not.
    injectAdapter(instance, adapterProvider.get());
    injectVmFactory(instance, vmFactoryProvider.get());
  }

  // Both helpers write package-visible fields directly and do no null check on the value.
  @InjectedFieldSignature("br.com.quarenex.setting.ui.SettingFragment.adapter")
  public static void injectAdapter(SettingFragment instance, SettingCategoryAdapter adapter) {
    instance.adapter = adapter;
  }

  @InjectedFieldSignature("br.com.quarenex.setting.ui.SettingFragment.vmFactory")
  public static void injectVmFactory(SettingFragment instance, SettingViewModelFactory vmFactory) {
    instance.vmFactory = vmFactory;
  }
}
