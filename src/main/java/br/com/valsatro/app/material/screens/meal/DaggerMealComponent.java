/*
 * Builds the component from a MealModule and an ApplicationComponent, both required by
 * Builder.build. It fills each fragment's presenter field through that fragment's generated
 * members injector. The presenter is assembled here by hand from the module's MealView, a new
 * MealApi and the ApplicationComponent's two executors.
 */
package br.com.valsatro.app.material.screens.meal;

import br.com.valsatro.app.material.screens.FeedFragment;
import br.com.valsatro.app.material.screens.FeedFragment_MembersInjector;
import br.com.valsatro.app.material.screens.MealDetailsFragment;
import br.com.valsatro.app.material.screens.MealDetailsFragment_MembersInjector;
import br.com.valsatro.app.material.screens.diary.MealView;
import br.com.valsatro.app.mvp.di.component.ApplicationComponent;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires MealDetailsFragment and FeedFragment to a MealPresenter; the view is kept once per
 * component, each injection gets a new presenter.
 */
@DaggerGenerated
public final class DaggerMealComponent implements MealComponent {
  private final DaggerMealComponent mealComponent = this;

  private Provider<MealView> provideMealViewProvider;

  private final ApplicationComponent applicationComponent;

  private DaggerMealComponent(MealModule mealModuleParam,
      ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
    initialize(mealModuleParam, applicationComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final MealModule mealModuleParam,
      final ApplicationComponent applicationComponentParam) {
    // DoubleCheck memoizes the factory. The first get calls provideMealView on the module, and
    // later calls return that same object, as @PerScene on provideMealView requires.
    this.provideMealViewProvider = DoubleCheck.provider(MealModule_ProvideMealViewFactory.create(mealModuleParam));
  }

  private MealPresenter mealPresenter() {
    // The executors are checked for null on each call. An ApplicationComponent that returns null
    // fails here with a NullPointerException naming the component method, rather than later inside
    // the presenter.
    return new MealPresenter(provideMealViewProvider.get(), new MealApi(), Preconditions.checkNotNullFromComponent(applicationComponent.threadExecutor()), Preconditions.checkNotNullFromComponent(applicationComponent.postThreadExecutor()));
  }

  @Override
  public void inject(MealDetailsFragment mealDetailsFragment) {
    injectMealDetailsFragment(mealDetailsFragment);
  }

  @Override
  public void inject(FeedFragment feedFragment) {
    injectFeedFragment(feedFragment);
  }

  @CanIgnoreReturnValue
  private MealDetailsFragment injectMealDetailsFragment(MealDetailsFragment instance) {
    MealDetailsFragment_MembersInjector.injectMealPresenter(instance, mealPresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private FeedFragment injectFeedFragment(FeedFragment instance) {
    FeedFragment_MembersInjector.injectPresenter(instance, mealPresenter());
    return instance;
  }

  public static final class Builder {
    private MealModule mealModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder mealModule(MealModule mealModule) {
      // Null is refused here at once instead of at build.
      this.mealModule = Preconditions.checkNotNull(mealModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public MealComponent build() {
      // build throws IllegalStateException if either setter was never called.
      Preconditions.checkBuilderRequirement(mealModule, MealModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerMealComponent(mealModule, applicationComponent);
    }
  }
}
