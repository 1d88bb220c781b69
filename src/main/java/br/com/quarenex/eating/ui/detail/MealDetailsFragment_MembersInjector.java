/*
 * Fills MealDetailsFragment's foodItemAdapter and vmFactoryEating fields. injectMembers takes one
 * value from each provider per call and routes it through the static setters.
 * DaggerEatingComponent also invokes these setters directly with freshly built adapters and
 * factories, and each setter is a plain field write.
 */
package br.com.quarenex.eating.ui.detail;

import br.com.quarenex.eating.view_model.ViewModelFactoryEating;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class MealDetailsFragment_MembersInjector implements MembersInjector<MealDetailsFragment> {
  private final Provider<MealDetailsAdapter> foodItemAdapterProvider;

  private final Provider<ViewModelFactoryEating> vmFactoryEatingProvider;

  /**
   * foodItemAdapterProvider supplies MealDetailsAdapter values; the provider is named after the
   * field it fills, not after the adapter type.
   */
  public MealDetailsFragment_MembersInjector(
      Provider<MealDetailsAdapter> foodItemAdapterProvider,
      Provider<ViewModelFactoryEating> vmFactoryEatingProvider) {
    this.foodItemAdapterProvider = foodItemAdapterProvider;
    this.vmFactoryEatingProvider = vmFactoryEatingProvider;
  }

  public static MembersInjector<MealDetailsFragment> create(
      Provider<MealDetailsAdapter> foodItemAdapterProvider,
      Provider<ViewModelFactoryEating> vmFactoryEatingProvider) {
    return new MealDetailsFragment_MembersInjector(foodItemAdapterProvider, vmFactoryEatingProvider);
  }

  @Override
  public void injectMembers(MealDetailsFragment instance) {
    // The adapter is injected before the view-model factory, the same order DaggerEatingComponent
    // uses.
    injectFoodItemAdapter(instance, foodItemAdapterProvider.get());
    injectVmFactoryEating(instance, vmFactoryEatingProvider.get());
  }

  @InjectedFieldSignature("br.com.quarenex.eating.ui.detail.MealDetailsFragment.foodItemAdapter")
  public static void injectFoodItemAdapter(MealDetailsFragment instance,
      MealDetailsAdapter foodItemAdapter) {
    instance.foodItemAdapter = foodItemAdapter;
  }

  /**
   * Assigns without a null check, so a null factory passed here is stored as is.
   */
  @InjectedFieldSignature("br.com.quarenex.eating.ui.detail.MealDetailsFragment.vmFactoryEating")
  public static void injectVmFactoryEating(MealDetailsFragment instance,
      ViewModelFactoryEating vmFactoryEating) {
    instance.vmFactoryEating = vmFactoryEating;
  }
}
