package br.com.valsatro.app.material.screens.food;

import br.com.valsatro.app.activity.diary.FoodLogAddActivity;
import br.com.valsatro.app.activity.diary.FoodLogAddActivity_MembersInjector;
import br.com.valsatro.app.mvp.di.component.ApplicationComponent;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

/**
 * Wires NewFoodListFragment and FoodLogAddActivity to their presenter. Nothing is scoped: each injection builds a new
 * presenter over a new repository, with the executors of the application component.
 */
@DaggerGenerated
public final class DaggerFoodListComponent implements FoodListComponent {
  private final ApplicationComponent applicationComponent;

  private final DaggerFoodListComponent foodListComponent = this;

  private DaggerFoodListComponent(ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private FoodListPresenter foodListPresenter() {
    return new FoodListPresenter(new FoodListRepository(), Preconditions.checkNotNullFromComponent(applicationComponent.threadExecutor()), Preconditions.checkNotNullFromComponent(applicationComponent.postThreadExecutor()));
  }

  @Override
  public void inject(NewFoodListFragment fragment) {
    injectNewFoodListFragment(fragment);
  }

  @CanIgnoreReturnValue
  private NewFoodListFragment injectNewFoodListFragment(NewFoodListFragment instance) {
    // The presenter is a lateinit field of the fragment, assigned directly.
    instance.presenter = foodListPresenter();
    return instance;
  }

  @Override
  public void inject(FoodLogAddActivity activity) {
    injectFoodLogAddActivity(activity);
  }

  @CanIgnoreReturnValue
  private FoodLogAddActivity injectFoodLogAddActivity(FoodLogAddActivity instance) {
    FoodLogAddActivity_MembersInjector.injectPresenter(instance, foodListPresenter());
    return instance;
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    /**
     * The module's only binding (the screen context) is used by nothing here, so it is checked
     * for null and otherwise ignored.
     */
    @Deprecated
    public Builder foodListModule(FoodListModule foodListModule) {
      Preconditions.checkNotNull(foodListModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public FoodListComponent build() {
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerFoodListComponent(applicationComponent);
    }
  }
}
