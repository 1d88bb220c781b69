/*
 * Assembles the dependency graph that fills ProgramsFragment from six upstream components, of
 * which only the diary-data and health components are ever read. The Builder collects all six,
 * rejecting null at each setter and a missing one at build(). The built component's inject then
 * creates a DiaryViewModelFactory from the diary repository and the health repository and writes
 * it straight into the fragment's vmFactory field.
 */
package br.com.quarenex.sdk.di;

import br.com.quarenex.app.programs.di.ProgramsComponent;
import br.com.quarenex.app.programs_data.di.ProgramsDataComponent;
import br.com.quarenex.br.health_data.di.HealthComponent;
import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.diary.di.DiaryComponent;
import br.com.quarenex.diary.view_model.DiaryViewModelFactory;
import br.com.quarenex.diary_data.di.DiaryDataComponent;
import br.com.quarenex.sdk.ui.ProgramsFragment;
import br.com.quarenex.sdk.ui.ProgramsFragment_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerQuarenexSdkComponent implements QuarenexSdkComponent {
  private final DaggerQuarenexSdkComponent quarenexSdkComponent = this;

  private final DiaryDataComponent diaryDataComponent;

  private final HealthComponent healthComponent;

  // Only the two components that diaryViewModelFactory reads are kept in fields; the other four
  // are passed in but not stored, so they are required only by the builder's checks.
  private DaggerQuarenexSdkComponent(CoreComponent coreComponentParam,
      ProgramsComponent programsComponentParam, DiaryComponent diaryComponentParam,
      ProgramsDataComponent programsDataComponentParam, DiaryDataComponent diaryDataComponentParam,
      HealthComponent healthComponentParam) {
    this.diaryDataComponent = diaryDataComponentParam;
    this.healthComponent = healthComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  // Nothing is cached: every call builds a new factory and asks both upstream components for their
  // repositories again, so two injected fragments get distinct factory objects. A null from
  // getRepository or getHealthRepository makes checkNotNullFromComponent throw
  // NullPointerException here, at injection time rather than at build().
  private DiaryViewModelFactory diaryViewModelFactory() {
    return new DiaryViewModelFactory(Preconditions.checkNotNullFromComponent(diaryDataComponent.getRepository()), Preconditions.checkNotNullFromComponent(healthComponent.getHealthRepository()));
  }

  private ProgramsFragment injectProgramsFragment(ProgramsFragment instance) {
    // Calls the static field setter directly instead of going through a MembersInjector and
    // provider, passing the freshly built factory.
    ProgramsFragment_MembersInjector.injectVmFactory(instance, diaryViewModelFactory());
    return instance;
  }

  // The fragment's vmFactory field is set only once this returns, so code that reads it must run
  // after inject.
  @Override
  public void inject(ProgramsFragment fragment) {
    injectProgramsFragment(fragment);
  }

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
     * All six components are mandatory and none has a default. For example, a builder given
     * everything except healthComponent fails at the sixth check with IllegalStateException naming
     * HealthComponent, and no component is created.
     */
    public QuarenexSdkComponent build() {
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      Preconditions.checkBuilderRequirement(programsComponent, ProgramsComponent.class);
      Preconditions.checkBuilderRequirement(diaryComponent, DiaryComponent.class);
      Preconditions.checkBuilderRequirement(programsDataComponent, ProgramsDataComponent.class);
      Preconditions.checkBuilderRequirement(diaryDataComponent, DiaryDataComponent.class);
      Preconditions.checkBuilderRequirement(healthComponent, HealthComponent.class);
      return new DaggerQuarenexSdkComponent(coreComponent, programsComponent, diaryComponent, programsDataComponent, diaryDataComponent, healthComponent);
    }

    /**
     * Each setter rejects null immediately with NullPointerException and returns the same builder
     * for chaining; calling a setter twice keeps the last value.
     */
    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public Builder programsComponent(ProgramsComponent programsComponent) {
      this.programsComponent = Preconditions.checkNotNull(programsComponent);
      return this;
    }

    public Builder diaryComponent(DiaryComponent diaryComponent) {
      this.diaryComponent = Preconditions.checkNotNull(diaryComponent);
      return this;
    }

    public Builder programsDataComponent(ProgramsDataComponent programsDataComponent) {
      this.programsDataComponent = Preconditions.checkNotNull(programsDataComponent);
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
  }
}
