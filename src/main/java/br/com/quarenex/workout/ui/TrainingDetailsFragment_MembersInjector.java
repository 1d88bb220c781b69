/*
 * Dagger-generated injector that sets the factory field of a TrainingDetailsFragment. It holds a
 * Provider of ViewModelFactoryTraining, and injectMembers resolves it and delegates to the static
 * injectFactory.
 */
package br.com.quarenex.workout.ui;

import br.com.quarenex.workout.view_model.ViewModelFactoryTraining;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class TrainingDetailsFragment_MembersInjector implements MembersInjector<TrainingDetailsFragment> {
  private final Provider<ViewModelFactoryTraining> factoryProvider;

  public TrainingDetailsFragment_MembersInjector(
      Provider<ViewModelFactoryTraining> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<TrainingDetailsFragment> create(
      Provider<ViewModelFactoryTraining> factoryProvider) {
    return new TrainingDetailsFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(TrainingDetailsFragment instance) {
    // get() runs on each injection, so the factory instance is resolved once per injected
    // fragment, not once per injector.
    injectFactory(instance, factoryProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.workout.ui.TrainingDetailsFragment.factory")
  public static void injectFactory(TrainingDetailsFragment instance,
      ViewModelFactoryTraining factory) {
    // This is a direct assignment, so the field must not be private.
    instance.factory = factory;
  }
}
