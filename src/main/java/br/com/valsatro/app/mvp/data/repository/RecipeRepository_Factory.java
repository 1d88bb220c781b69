/*
 * Dagger factory for RecipeRepository. It holds a RecipeApi provider and a Context provider and
 * calls both on each get, so every get returns a new repository. The constructor's
 * @ApplicationContext qualifier decides which Context binding the component wires into
 * contextProvider.
 */
package br.com.valsatro.app.mvp.data.repository;

import br.com.valsatro.app.mvp.data.network.api.RecipeApi;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class RecipeRepository_Factory implements Factory<RecipeRepository> {
  private final Provider<RecipeApi> recipeApiProvider;

  private final Provider<Context> contextProvider;

  public RecipeRepository_Factory(Provider<RecipeApi> recipeApiProvider, Provider<Context> contextProvider) {
    this.recipeApiProvider = recipeApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public RecipeRepository get() {
    // RecipeApi first, then Context, matching the constructor's parameter order.
    return newInstance(recipeApiProvider.get(), contextProvider.get());
  }

  public static RecipeRepository_Factory create(Provider<RecipeApi> recipeApiProvider, Provider<Context> contextProvider) {
    return new RecipeRepository_Factory(recipeApiProvider, contextProvider);
  }

  public static RecipeRepository newInstance(RecipeApi recipeApi, Context context) {
    return new RecipeRepository(recipeApi, context);
  }
}
