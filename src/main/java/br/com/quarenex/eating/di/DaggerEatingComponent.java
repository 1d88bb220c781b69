/*
 * Implements EatingComponent by filling the injected fields of three fragments with objects built
 * from a CoreComponent and an EatingDataComponent. Callers obtain it through builder(), set both
 * parent components and call build(), which refuses to proceed if either is missing. Each inject
 * call builds fresh adapters and a fresh ViewModelFactoryEating for that fragment; nothing is
 * cached between calls, so two fragments never share these instances.
 */
package br.com.quarenex.eating.di;

import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.eating.ui.day.DayMealsAdapter;
import br.com.quarenex.eating.ui.day.DayMealsFragment;
import br.com.quarenex.eating.ui.day.DayMealsFragment_MembersInjector;
import br.com.quarenex.eating.ui.detail.MealDetailsAdapter;
import br.com.quarenex.eating.ui.detail.MealDetailsFragment;
import br.com.quarenex.eating.ui.detail.MealDetailsFragment_MembersInjector;
import br.com.quarenex.eating.ui.menu.ShoppingListFragment;
import br.com.quarenex.eating.ui.menu.ShoppingListFragment_MembersInjector;
import br.com.quarenex.eating.view_model.ViewModelFactoryEating;
import br.com.quarenex.eating_data.di.EatingDataComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerEatingComponent implements EatingComponent {
  private final CoreComponent coreComponent;

  private final EatingDataComponent eatingDataComponent;

  private final DaggerEatingComponent eatingComponent = this;

  /**
   * Private so that instances come only from Builder.build, which has already null-checked both
   * arguments.
   */
  private DaggerEatingComponent(EatingDataComponent eatingDataComponentParam,
      CoreComponent coreComponentParam) {
    this.coreComponent = coreComponentParam;
    this.eatingDataComponent = eatingDataComponentParam;
  }

  @Override
  public void inject(MealDetailsFragment mealDetailsFragment) {
    injectMealDetailsFragment(mealDetailsFragment);
  }

  @Override
  public void inject(DayMealsFragment dayMealsFragment) {
    injectDayMealsFragment(dayMealsFragment);
  }

  @Override
  public void inject(ShoppingListFragment shoppingListFragment) {
    injectShoppingListFragment(shoppingListFragment);
  }

  /**
   * Sets the adapter before the view-model factory, the same order
   * MealDetailsFragment_MembersInjector uses in injectMembers.
   */
  private MealDetailsFragment injectMealDetailsFragment(MealDetailsFragment instance) {
    MealDetailsFragment_MembersInjector.injectFoodItemAdapter(instance, mealDetailsAdapter());
    MealDetailsFragment_MembersInjector.injectVmFactoryEating(instance, viewModelFactoryEating());
    return instance;
  }

  private DayMealsFragment injectDayMealsFragment(DayMealsFragment instance) {
    DayMealsFragment_MembersInjector.injectVmFactory(instance, viewModelFactoryEating());
    DayMealsFragment_MembersInjector.injectAdapter(instance, dayMealsAdapter());
    return instance;
  }

  /**
   * Only the view-model factory is injected here; ShoppingListFragment receives no adapter from
   * this component.
   */
  private ShoppingListFragment injectShoppingListFragment(ShoppingListFragment instance) {
    ShoppingListFragment_MembersInjector.injectVmFactory(instance, viewModelFactoryEating());
    return instance;
  }

  private MealDetailsAdapter mealDetailsAdapter() {
    // The adapter receives the context exposed by CoreComponent; checkNotNullFromComponent throws
    // if that component returns null.
    return new MealDetailsAdapter(Preconditions.checkNotNullFromComponent(coreComponent.getContext()));
  }

  private ViewModelFactoryEating viewModelFactoryEating() {
    // Builds a new factory around EatingDataComponent's eating and menu repositories on each call,
    // so every injected fragment holds its own instance.
    return new ViewModelFactoryEating(Preconditions.checkNotNullFromComponent(eatingDataComponent.getEatingRepository()), Preconditions.checkNotNullFromComponent(eatingDataComponent.getMenuRepository()));
  }

  private DayMealsAdapter dayMealsAdapter() {
    return new DayMealsAdapter(Preconditions.checkNotNullFromComponent(coreComponent.getContext()));
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private CoreComponent coreComponent;

    private EatingDataComponent eatingDataComponent;

    private Builder() {
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      // Null is rejected at the setter, so a null argument fails here rather than later in build.
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public Builder eatingDataComponent(EatingDataComponent eatingDataComponent) {
      this.eatingDataComponent = Preconditions.checkNotNull(eatingDataComponent);
      return this;
    }

    public EatingComponent build() {
      // Throws IllegalStateException naming the missing component class if its setter was never
      // called.
      Preconditions.checkBuilderRequirement(eatingDataComponent, EatingDataComponent.class);
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerEatingComponent(eatingDataComponent, coreComponent);
    }
  }
}
