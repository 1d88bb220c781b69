/*
 * Fills ProgramsFragment's vmFactory field with a DiaryViewModelFactory from the provider each
 * time injectMembers runs. The static injectVmFactory only does the assignment and can be called
 * on its own. The field must not be private, because it is written directly from this package.
 */
package br.com.valsatro.app.mvp.presentation.program;

import br.com.quarenex.diary.view_model.DiaryViewModelFactory;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProgramsFragment_MembersInjector implements MembersInjector<ProgramsFragment> {
  private final Provider<DiaryViewModelFactory> vmFactoryProvider;

  public ProgramsFragment_MembersInjector(Provider<DiaryViewModelFactory> vmFactoryProvider) {
    this.vmFactoryProvider = vmFactoryProvider;
  }

  public static MembersInjector<ProgramsFragment> create(
      Provider<DiaryViewModelFactory> vmFactoryProvider) {
    return new ProgramsFragment_MembersInjector(vmFactoryProvider);
  }

  @Override
  public void injectMembers(ProgramsFragment instance) {
    // The provider is asked on every injection, so whether fragments share one factory depends on
    // that binding's scope.
    injectVmFactory(instance, vmFactoryProvider.get());
  }

  @InjectedFieldSignature("br.com.valsatro.app.mvp.presentation.program.ProgramsFragment.vmFactory")
  public static void injectVmFactory(ProgramsFragment instance, DiaryViewModelFactory vmFactory) {
    instance.vmFactory = vmFactory;
  }
}
