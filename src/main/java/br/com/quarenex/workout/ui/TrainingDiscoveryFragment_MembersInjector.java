/*
 * Dagger-generated injector for TrainingDiscoveryFragment. It stores a Provider of
 * ViewModelFactoryTraining. On injectMembers it obtains one instance and assigns it to the
 * fragment's factory field through the static injectFactory.
 */
package br.com.quarenex.workout.ui;

import br.com.quarenex.workout.view_model.ViewModelFactoryTraining;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class TrainingDiscoveryFragment_MembersInjector implements MembersInjector<TrainingDiscoveryFragment> {
  private final Provider<ViewModelFactoryTraining> factoryProvider;

  public TrainingDiscoveryFragment_MembersInjector(
      Provider<ViewModelFactoryTraining> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<TrainingDiscoveryFragment> create(
      Provider<ViewModelFactoryTraining> factoryProvider) {
    return new TrainingDiscoveryFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(TrainingDiscoveryFragment instance) {
    // Each call triggers its own provider lookup. Two fragments injected one after the other
    // therefore each call get() once.
    injectFactory(instance, factoryProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.workout.ui.TrainingDiscoveryFragment.factory")
  public static void injectFactory(TrainingDiscoveryFragment instance,
      ViewModelFactoryTraining factory) {
    // The field is assigned without a setter, which requires it to be non-private.
    instance.factory = factory;
  }
}
