/*
 * Builds an injector that gives a ProgramsFragment a DiaryViewModelFactory made from two upstream
 * components. A caller gets a Builder, supplies all six component instances in any order, and
 * build() checks that each one is set before it creates the injector. Only the diary-data and
 * health components are kept after construction; the other four are checked and then dropped. Each
 * inject call builds a new factory from the diary repository and the health repository and stores
 * it on the fragment. Nothing is cached, so two injections receive two separate factory instances.
 */
package br.com.valsatro.app.mvp.di.component;

import br.com.quarenex.app.programs.di.ProgramsComponent;
import br.com.quarenex.app.programs_data.di.ProgramsDataComponent;
import br.com.quarenex.br.health_data.di.HealthComponent;
import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.diary.di.DiaryComponent;
import br.com.quarenex.diary.view_model.DiaryViewModelFactory;
import br.com.quarenex.diary_data.di.DiaryDataComponent;
import br.com.valsatro.app.mvp.presentation.program.ProgramsFragment;
import br.com.valsatro.app.mvp.presentation.program.ProgramsFragment_MembersInjector;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerValsatroComponent implements ValsatroComponent {
  private final DaggerValsatroComponent valsatroComponent = this;

  private final DiaryDataComponent diaryDataComponent;

  private final HealthComponent healthComponent;

  private DaggerValsatroComponent(CoreComponent coreComponentParam,
      ProgramsComponent programsComponentParam, DiaryComponent diaryComponentParam,
      ProgramsDataComponent programsDataComponentParam, DiaryDataComponent diaryDataComponentParam,
      HealthComponent healthComponentParam) {
    this.diaryDataComponent = diaryDataComponentParam;
    this.healthComponent = healthComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new factory is built on every call. checkNotNullFromComponent throws NullPointerException if
   * getRepository() or getHealthRepository() returns null, so a missing repository fails during
   * injection, not later inside the view model.
   */
  private DiaryViewModelFactory diaryViewModelFactory() {
    return new DiaryViewModelFactory(Preconditions.checkNotNullFromComponent(diaryDataComponent.getRepository()), Preconditions.checkNotNullFromComponent(healthComponent.getHealthRepository()));
  }

  @CanIgnoreReturnValue
  private ProgramsFragment injectProgramsFragment(ProgramsFragment instance) {
    // Sets the fragment's vmFactory member. The returned value is the same instance that was
    // passed in, which is why callers may ignore it.
    ProgramsFragment_MembersInjector.injectVmFactory(instance, diaryViewModelFactory());
    return instance;
  }

  @Override
  public void inject(ProgramsFragment fragment) {
    injectProgramsFragment(fragment);
  }

  /**
   * Every setter rejects null at once through checkNotNull. Calling a setter twice keeps the last
   * value.
   */
  public static final class Builder {
    private CoreComponent coreComponent;

    private ProgramsComponent programsComponent;

    private DiaryComponent diaryComponent;

    private ProgramsDataComponent programsDataComponent;

    private DiaryDataComponent diaryDataComponent;

    private HealthComponent healthComponent;

    private Builder() {
    }

    /**
     * All six components are required. checkBuilderRequirement throws IllegalStateException naming
     * the class that was never set. For example, leaving out healthComponent fails here, not at
     * the first injection.
     */
    public ValsatroComponent build() {
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      Preconditions.checkBuilderRequirement(programsComponent, ProgramsComponent.class);
      Preconditions.checkBuilderRequirement(diaryComponent, DiaryComponent.class);
      Preconditions.checkBuilderRequirement(programsDataComponent, ProgramsDataComponent.class);
      Preconditions.checkBuilderRequirement(diaryDataComponent, DiaryDataComponent.class);
      Preconditions.checkBuilderRequirement(healthComponent, HealthComponent.class);
      return new DaggerValsatroComponent(coreComponent, programsComponent, diaryComponent, programsDataComponent, diaryDataComponent, healthComponent);
    }

    /**
     * Each setter returns this so calls can be chained, as in
     * builder().coreComponent(c).diaryComponent(d) and so on, ending with build().
     */
    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public Builder diaryComponent(DiaryComponent diaryComponent) {
      this.diaryComponent = Preconditions.checkNotNull(diaryComponent);
      return this;
    }

    public Builder diaryDataComponent(DiaryDataComponent diaryDataComponent) {
      this.diaryDataComponent = Preconditions.checkNotNull(diaryDataComponent);
      return this;
    }

    public Builder healthComponent(HealthComponent healthComponent) {
      this.healthComponent = Preconditions.checkNotNull(healthComponent);
      return this;
    }

    public Builder programsComponent(ProgramsComponent programsComponent) {
      this.programsComponent = Preconditions.checkNotNull(programsComponent);
      return this;
    }

    public Builder programsDataComponent(ProgramsDataComponent programsDataComponent) {
      this.programsDataComponent = Preconditions.checkNotNull(programsDataComponent);
      return this;
    }
  }
}
