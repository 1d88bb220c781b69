/*
 * Dagger component behind ProgramsComponent. The builder takes both parent components, and each
 * inject call fills the fragment's factory field with a new ProgramsViewModelFactory. That factory
 * is built around the repository ProgramsDataComponent exposes. CoreComponent is required by the
 * builder but not kept, because nothing here reads from it. No factory is cached, so every
 * injection gets its own instance.
 */
package br.com.quarenex.app.programs.di;

import br.com.quarenex.app.programs.ui.ProgramsDetailFragment;
import br.com.quarenex.app.programs.ui.ProgramsExploreFragment;
import br.com.quarenex.app.programs.ui.ProgramsSearchFragment;
import br.com.quarenex.app.programs.view_model.ProgramsViewModelFactory;
import br.com.quarenex.app.programs_data.di.ProgramsDataComponent;
import br.com.quarenex.core.di.CoreComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerProgramsComponent implements ProgramsComponent {
  private final ProgramsDataComponent programsDataComponent;

  private DaggerProgramsComponent(CoreComponent coreComponentParam,
      ProgramsDataComponent programsDataComponentParam) {
    this.programsDataComponent = programsDataComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private ProgramsViewModelFactory programsViewModelFactory() {
    // Throws if the data component returns a null repository, so null never reaches the factory.
    return new ProgramsViewModelFactory(Preconditions.checkNotNullFromComponent(programsDataComponent.getRepository()));
  }

  @Override
  public void inject(ProgramsExploreFragment fragment) {
    // Each call builds a new factory; fragments never share one.
    fragment.vmFactory = programsViewModelFactory();
  }

  @Override
  public void inject(ProgramsDetailFragment fragment) {
    fragment.factory = programsViewModelFactory();
  }

  @Override
  public void inject(ProgramsSearchFragment fragment) {
    fragment.factory = programsViewModelFactory();
  }

  public static final class Builder {
    private CoreComponent coreComponent;

    private ProgramsDataComponent programsDataComponent;

    private Builder() {
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      // A null argument is rejected here, at once, not later at build.
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public Builder programsDataComponent(ProgramsDataComponent programsDataComponent) {
      this.programsDataComponent = Preconditions.checkNotNull(programsDataComponent);
      return this;
    }

    public ProgramsComponent build() {
      // Both dependencies must be set; otherwise build throws IllegalStateException naming the
      // missing class.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      Preconditions.checkBuilderRequirement(programsDataComponent, ProgramsDataComponent.class);
      return new DaggerProgramsComponent(coreComponent, programsDataComponent);
    }
  }
}
