/*
 * Dagger component behind ProgramsDataComponent. Each getRepository call builds a new
 * ProgramsRepositoryImpl with a new ProgramsAPI, both fed the Context from CoreComponent. The
 * result is handed out through ProgramsDataModule. Nothing is scoped, so two calls return two
 * separate repositories and APIs.
 */
package br.com.quarenex.app.programs_data.di;

import br.com.quarenex.app.programs_data.api.ProgramsAPI;
import br.com.quarenex.app.programs_data.repository.ProgramsRepository;
import br.com.quarenex.app.programs_data.repository.ProgramsRepositoryImpl;
import br.com.quarenex.core.di.CoreComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerProgramsDataComponent implements ProgramsDataComponent {
  private final ProgramsDataModule programsDataModule;

  private final CoreComponent coreComponent;

  private DaggerProgramsDataComponent(ProgramsDataModule programsDataModuleParam,
      CoreComponent coreComponentParam) {
    this.programsDataModule = programsDataModuleParam;
    this.coreComponent = coreComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private ProgramsRepositoryImpl programsRepositoryImpl() {
    // The context is fetched twice, once for the API and once for the repository. A null from
    // CoreComponent throws here.
    return new ProgramsRepositoryImpl(new ProgramsAPI(Preconditions.checkNotNullFromComponent(coreComponent.getContext())), Preconditions.checkNotNullFromComponent(coreComponent.getContext()));
  }

  @Override
  public ProgramsRepository getRepository() {
    // Goes through the module's provider, which hands the implementation back typed as the
    // interface.
    return ProgramsDataModule_ProvideProgramsRepositoryFactory.provideProgramsRepository(programsDataModule, programsRepositoryImpl());
  }

  public static final class Builder {
    private ProgramsDataModule programsDataModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder programsDataModule(ProgramsDataModule programsDataModule) {
      this.programsDataModule = Preconditions.checkNotNull(programsDataModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public ProgramsDataComponent build() {
      // The module has no state, so build makes one when the caller skipped it.
      if (programsDataModule == null) {
        this.programsDataModule = new ProgramsDataModule();
      }
      // CoreComponent has no default; leaving it unset makes build throw IllegalStateException.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerProgramsDataComponent(programsDataModule, coreComponent);
    }
  }
}
