/*
 * Fills ShoppingListFragment's vmFactory field. injectMembers asks the provider for a
 * ViewModelFactoryEating on every call and writes it through injectVmFactory, which can also be
 * used on its own.
 */
package br.com.quarenex.eating.ui.menu;

import br.com.quarenex.eating.view_model.ViewModelFactoryEating;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class ShoppingListFragment_MembersInjector implements MembersInjector<ShoppingListFragment> {
  private final Provider<ViewModelFactoryEating> vmFactoryProvider;

  public ShoppingListFragment_MembersInjector(Provider<ViewModelFactoryEating> vmFactoryProvider) {
    this.vmFactoryProvider = vmFactoryProvider;
  }

  public static MembersInjector<ShoppingListFragment> create(
      Provider<ViewModelFactoryEating> vmFactoryProvider) {
    return new ShoppingListFragment_MembersInjector(vmFactoryProvider);
  }

  @Override
  public void injectMembers(ShoppingListFragment instance) {
    // Calls get on each injection; whether that yields a new factory depends on the provider.
    injectVmFactory(instance, vmFactoryProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.eating.ui.menu.ShoppingListFragment.vmFactory")
  public static void injectVmFactory(ShoppingListFragment instance,
      ViewModelFactoryEating vmFactory) {
    // This is a direct field write, so vmFactory must stay visible to this package rather than
    // private.
    instance.vmFactory = vmFactory;
  }
}
