/*
 * Wires the training screens. The component builds one TrainingRepository for its lifetime and
 * gives each injected screen a new ViewModelFactoryTraining around it. Its Builder requires a
 * CoreComponent, which supplies the context; the TrainingModule is optional and defaults to a new
 * one. Each inject method hands the factory to its screen through that screen's members injector,
 * so the fragments and the streaming activity share the repository but not the factory.
 */
package br.com.quarenex.workout.di;

import android.content.Context;

import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.workout.ui.StreamingActivity;
import br.com.quarenex.workout.ui.StreamingActivity_MembersInjector;
import br.com.quarenex.workout.ui.TrainingDetailsFragment;
import br.com.quarenex.workout.ui.TrainingDetailsFragment_MembersInjector;
import br.com.quarenex.workout.ui.TrainingDiscoveryFragment;
import br.com.quarenex.workout.ui.TrainingDiscoveryFragment_MembersInjector;
import br.com.quarenex.workout.ui.WorkoutDetailsFragment;
import br.com.quarenex.workout.ui.WorkoutDetailsFragment_MembersInjector;
import br.com.quarenex.workout.view_model.ViewModelFactoryTraining;
import br.com.quarenex.workoutdata.TrainingRepository;
import br.com.quarenex.workoutdata.TrainingRepositoryImpl;
import br.com.quarenex.workoutdata.api.TrainingAPI;
import br.com.quarenex.workoutdata.di.TrainingModule;
import br.com.quarenex.workoutdata.di.TrainingModule_ProvideDiaryRepositoryFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerTrainingsComponent implements TrainingsComponent {
  private Provider<TrainingRepository> provideDiaryRepositoryProvider;

  private DaggerTrainingsComponent(TrainingModule trainingModuleParam,
      CoreComponent coreComponentParam) {
    initialize(trainingModuleParam, coreComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final TrainingModule trainingModuleParam,
      final CoreComponent coreComponentParam) {
    // Each call makes a fresh TrainingAPI and repository from the core context; the DoubleCheck
    // below limits this to one call per component.
    Provider<TrainingRepositoryImpl> trainingRepositoryImplProvider = () -> {
      // A null context from the core component fails here with a NullPointerException, before any
      // repository exists.
      Context context = Preconditions.checkNotNullFromComponent(coreComponentParam.getContext());
      return new TrainingRepositoryImpl(new TrainingAPI(context), context);
    };
    // DoubleCheck memoises the module's result, matching @TrainingScope on provideDiaryRepository:
    // the first get builds the repository, and every later get returns that same one.
    this.provideDiaryRepositoryProvider = DoubleCheck.provider(TrainingModule_ProvideDiaryRepositoryFactory.create(trainingModuleParam, trainingRepositoryImplProvider));
  }

  private ViewModelFactoryTraining viewModelFactoryTraining() {
    // A new factory on each call, but every factory wraps the same scoped repository.
    return new ViewModelFactoryTraining(provideDiaryRepositoryProvider.get());
  }

  @Override
  public void inject(TrainingDiscoveryFragment target) {
    TrainingDiscoveryFragment_MembersInjector.injectFactory(target, viewModelFactoryTraining());
  }

  @Override
  public void inject(StreamingActivity target) {
    StreamingActivity_MembersInjector.injectVmFactory(target, viewModelFactoryTraining());
  }

  @Override
  public void inject(TrainingDetailsFragment target) {
    TrainingDetailsFragment_MembersInjector.injectFactory(target, viewModelFactoryTraining());
  }

  @Override
  public void inject(WorkoutDetailsFragment workoutDetailsFragment) {
    WorkoutDetailsFragment_MembersInjector.injectFactory(workoutDetailsFragment, viewModelFactoryTraining());
  }

  public static final class Builder {
    private TrainingModule trainingModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder trainingModule(TrainingModule trainingModule) {
      this.trainingModule = Preconditions.checkNotNull(trainingModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public TrainingsComponent build() {
      // The shown TrainingModule has no fields, so a default one is made when none was set.
      if (trainingModule == null) {
        this.trainingModule = new TrainingModule();
      }
      // Throws IllegalStateException when coreComponent was never set.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerTrainingsComponent(trainingModule, coreComponent);
    }
  }
}
