/*
 * Exposes ApplicationModule.provideRecipeDetailApi as a Factory of RecipeApi. Each get() pulls a
 * RecipeApi from apiProvider and returns whatever the module method produces for it.
 */
package br.com.valsatro.app.mvp.di.module;

import br.com.valsatro.app.mvp.data.network.api.RecipeApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ApplicationModule_ProvideRecipeDetailApiFactory implements Factory<RecipeApi> {
  private final ApplicationModule module;

  private final Provider<RecipeApi> apiProvider;

  public ApplicationModule_ProvideRecipeDetailApiFactory(ApplicationModule module,
      Provider<RecipeApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public RecipeApi get() {
    // A fresh provider lookup happens on every call. Any sharing of the API object comes from
    // apiProvider.
    return provideRecipeDetailApi(module, apiProvider.get());
  }

  public static ApplicationModule_ProvideRecipeDetailApiFactory create(ApplicationModule module,
      Provider<RecipeApi> apiProvider) {
    return new ApplicationModule_ProvideRecipeDetailApiFactory(module, apiProvider);
  }

  public static RecipeApi provideRecipeDetailApi(ApplicationModule instance, RecipeApi api) {
    // The module's result is checked, and null raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRecipeDetailApi(api));
  }
}
