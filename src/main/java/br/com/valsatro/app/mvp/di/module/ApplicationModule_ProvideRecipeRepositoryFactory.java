/*
 * Turns a provider of RecipeRepository into a Factory whose values pass through
 * ApplicationModule.provideRecipeRepository first. The module and provider are set once in the
 * constructor, or in create, which does the same thing, and are read on every get().
 */
package br.com.valsatro.app.mvp.di.module;

import br.com.valsatro.app.mvp.data.repository.RecipeRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ApplicationModule_ProvideRecipeRepositoryFactory implements Factory<RecipeRepository> {
  private final ApplicationModule module;

  private final Provider<RecipeRepository> recipeRepositoryProvider;

  public ApplicationModule_ProvideRecipeRepositoryFactory(ApplicationModule module,
      Provider<RecipeRepository> recipeRepositoryProvider) {
    this.module = module;
    this.recipeRepositoryProvider = recipeRepositoryProvider;
  }

  @Override
  public RecipeRepository get() {
    // The upstream repository is fetched on each call and handed to the module. Nothing is kept
    // between calls.
    return provideRecipeRepository(module, recipeRepositoryProvider.get());
  }

  public static ApplicationModule_ProvideRecipeRepositoryFactory create(ApplicationModule module,
      Provider<RecipeRepository> recipeRepositoryProvider) {
    return new ApplicationModule_ProvideRecipeRepositoryFactory(module, recipeRepositoryProvider);
  }

  public static RecipeRepository provideRecipeRepository(ApplicationModule instance,
      RecipeRepository recipeRepository) {
    // Fails with NullPointerException when the module method returns null, so injected code never
    // receives a null repository.
    return Preconditions.checkNotNullFromProvides(instance.provideRecipeRepository(recipeRepository));
  }
}
