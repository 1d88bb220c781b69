/*
 * Assigns DayMealsFragment's vmFactory and adapter fields. injectMembers pulls one value from each
 * provider and passes it to the static setters, which DaggerEatingComponent also calls directly
 * with values it builds itself. The setters write the fields directly, so those fields must be
 * accessible from this package.
 */
package br.com.quarenex.eating.ui.day;

import br.com.quarenex.eating.view_model.ViewModelFactoryEating;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class DayMealsFragment_MembersInjector implements MembersInjector<DayMealsFragment> {
  private final Provider<ViewModelFactoryEating> vmFactoryProvider;

  private final Provider<DayMealsAdapter> adapterProvider;

  public DayMealsFragment_MembersInjector(Provider<ViewModelFactoryEating> vmFactoryProvider,
      Provider<DayMealsAdapter> adapterProvider) {
    this.vmFactoryProvider = vmFactoryProvider;
    this.adapterProvider = adapterProvider;
  }

  public static MembersInjector<DayMealsFragment> create(
      Provider<ViewModelFactoryEating> vmFactoryProvider,
      Provider<DayMealsAdapter> adapterProvider) {
    return new DayMealsFragment_MembersInjector(vmFactoryProvider, adapterProvider);
  }

  @Override
  public void injectMembers(DayMealsFragment instance) {
    // The factory is set before the adapter, and each provider is asked once per call.
    injectVmFactory(instance, vmFactoryProvider.get());
    injectAdapter(instance, adapterProvider.get());
  }

  /**
   * The annotation records which field this setter fills; the value is assigned with no null
   * check.
   */
  @InjectedFieldSignature("br.com.quarenex.eating.ui.day.DayMealsFragment.vmFactory")
  public static void injectVmFactory(DayMealsFragment instance,
      ViewModelFactoryEating vmFactory) {
    instance.vmFactory = vmFactory;
  }

  @InjectedFieldSignature("br.com.quarenex.eating.ui.day.DayMealsFragment.adapter")
  public static void injectAdapter(DayMealsFragment instance, DayMealsAdapter adapter) {
    instance.adapter = adapter;
  }
}
