/*
 * Implements DiaryComponent on top of three other components. The diary data component supplies
 * the diary repository, the health component supplies the health repository, and the core
 * component supplies the context. inject fills the fragment's vmFactory and adapter. Nothing is
 * cached, so each call asks the data and health components again and builds a new ProgramAdapter.
 * The Builder needs all three components before build.
 */
package br.com.quarenex.diary.di;

import br.com.quarenex.app_components.adapters.ProgramAdapter;
import br.com.quarenex.br.health_data.di.HealthComponent;
import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.diary.DiaryProgramFragment;
import br.com.quarenex.diary.view_model.DiaryViewModelFactory;
import br.com.quarenex.diary_data.di.DiaryDataComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerDiaryComponent implements DiaryComponent {
  private final CoreComponent coreComponent;

  private final DiaryDataComponent diaryDataComponent;

  private final HealthComponent healthComponent;

  private DaggerDiaryComponent(CoreComponent coreComponentParam,
      DiaryDataComponent diaryDataComponentParam, HealthComponent healthComponentParam) {
    this.coreComponent = coreComponentParam;
    this.diaryDataComponent = diaryDataComponentParam;
    this.healthComponent = healthComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private DiaryViewModelFactory diaryViewModelFactory() {
    // Each repository is checked for null as it arrives, so a component that returns null fails
    // here with NullPointerException.
    return new DiaryViewModelFactory(Preconditions.checkNotNullFromComponent(diaryDataComponent.getRepository()), Preconditions.checkNotNullFromComponent(healthComponent.getHealthRepository()));
  }

  @Override
  public void inject(DiaryProgramFragment fragment) {
    fragment.vmFactory = diaryViewModelFactory();
    // The adapter is given the core context, not the fragment's own.
    fragment.adapter = new ProgramAdapter(Preconditions.checkNotNullFromComponent(coreComponent.getContext()));
  }

  public static final class Builder {
    private CoreComponent coreComponent;

    private DiaryDataComponent diaryDataComponent;

    private HealthComponent healthComponent;

    private Builder() {
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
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

    public DiaryComponent build() {
      // None of the three has a default. build throws IllegalStateException for the first one left
      // unset, checked in this order.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      Preconditions.checkBuilderRequirement(diaryDataComponent, DiaryDataComponent.class);
      Preconditions.checkBuilderRequirement(healthComponent, HealthComponent.class);
      return new DaggerDiaryComponent(coreComponent, diaryDataComponent, healthComponent);
    }
  }
}
