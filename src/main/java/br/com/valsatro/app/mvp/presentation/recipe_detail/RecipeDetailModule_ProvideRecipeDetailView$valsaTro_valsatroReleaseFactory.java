/*
 * Supplies the RecipeDetailView held by a RecipeDetailModule. get and the static method both call
 * the module's internal provider method under its JVM name and apply a not-null check.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class RecipeDetailModule_ProvideRecipeDetailView$valsaTro_valsatroReleaseFactory implements Factory<RecipeDetailView> {
  private final RecipeDetailModule module;

  public RecipeDetailModule_ProvideRecipeDetailView$valsaTro_valsatroReleaseFactory(
      RecipeDetailModule module) {
    this.module = module;
  }

  @Override
  public RecipeDetailView get() {
    return provideRecipeDetailView$valsaTro_valsatroRelease(module);
  }

  public static RecipeDetailModule_ProvideRecipeDetailView$valsaTro_valsatroReleaseFactory create(
      RecipeDetailModule module) {
    return new RecipeDetailModule_ProvideRecipeDetailView$valsaTro_valsatroReleaseFactory(module);
  }

  public static RecipeDetailView provideRecipeDetailView$valsaTro_valsatroRelease(
      RecipeDetailModule instance) {
    // If the module's method returns null, this throws a NullPointerException at injection instead
    // of handing null to RecipeDetailPresenter.
    return Preconditions.checkNotNullFromProvides(instance.provideRecipeDetailView$valsaTro_valsatroRelease());
  }
}
