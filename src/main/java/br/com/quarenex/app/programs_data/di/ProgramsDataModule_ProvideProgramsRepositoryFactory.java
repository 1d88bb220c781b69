/*
 * Supplies the ProgramsRepository binding by asking ProgramsDataModule to turn a
 * ProgramsRepositoryImpl into the interface type. get() fetches the implementation from its
 * provider and passes it, with the stored module, to the static provideProgramsRepository, which
 * rejects a null result. The module is held directly rather than through a provider, so every call
 * goes to the same module object.
 */
package br.com.quarenex.app.programs_data.di;

import br.com.quarenex.app.programs_data.repository.ProgramsRepository;
import br.com.quarenex.app.programs_data.repository.ProgramsRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProgramsDataModule_ProvideProgramsRepositoryFactory implements Factory<ProgramsRepository> {
  private final ProgramsDataModule module;

  private final Provider<ProgramsRepositoryImpl> repositoryProvider;

  public ProgramsDataModule_ProvideProgramsRepositoryFactory(ProgramsDataModule module,
      Provider<ProgramsRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProgramsRepository get() {
    // repositoryProvider is asked afresh on each get(); whether the same implementation comes back
    // depends on how that provider is scoped.
    return provideProgramsRepository(module, repositoryProvider.get());
  }

  public static ProgramsDataModule_ProvideProgramsRepositoryFactory create(
      ProgramsDataModule module, Provider<ProgramsRepositoryImpl> repositoryProvider) {
    return new ProgramsDataModule_ProvideProgramsRepositoryFactory(module, repositoryProvider);
  }

  public static ProgramsRepository provideProgramsRepository(ProgramsDataModule module,
      ProgramsRepositoryImpl repository) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // get() cannot return null.
    return Preconditions.checkNotNullFromProvides(module.provideProgramsRepository(repository));
  }
}
