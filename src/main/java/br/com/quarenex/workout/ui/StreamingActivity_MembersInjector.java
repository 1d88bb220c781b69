/*
 * Dagger-generated injector that fills the vmFactory field of a StreamingActivity. create or the
 * constructor keeps a Provider. injectMembers takes one ViewModelFactoryTraining from that
 * provider and passes it to the static injectVmFactory, which writes the field directly.
 */
package br.com.quarenex.workout.ui;

import br.com.quarenex.workout.view_model.ViewModelFactoryTraining;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class StreamingActivity_MembersInjector implements MembersInjector<StreamingActivity> {
  private final Provider<ViewModelFactoryTraining> vmFactoryProvider;

  public StreamingActivity_MembersInjector(
      Provider<ViewModelFactoryTraining> vmFactoryProvider) {
    this.vmFactoryProvider = vmFactoryProvider;
  }

  public static MembersInjector<StreamingActivity> create(
      Provider<ViewModelFactoryTraining> vmFactoryProvider) {
    return new StreamingActivity_MembersInjector(vmFactoryProvider);
  }

  @Override
  public void injectMembers(StreamingActivity instance) {
    // The provider is asked at injection time rather than at construction, so every injectMembers
    // call does a fresh get().
    injectVmFactory(instance, vmFactoryProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.workout.ui.StreamingActivity.vmFactory")
  public static void injectVmFactory(StreamingActivity instance,
      ViewModelFactoryTraining vmFactory) {
    // This is a plain field write with no setter, so the activity's vmFactory field must be
    // visible from this package.
    instance.vmFactory = vmFactory;
  }
}
