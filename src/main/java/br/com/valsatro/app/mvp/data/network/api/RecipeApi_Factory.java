/*
 * Dagger factory for RecipeApi, which needs no dependencies. create returns one shared factory
 * from a holder class that is loaded on first use, and each get builds a new RecipeApi.
 */
package br.com.valsatro.app.mvp.data.network.api;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

@DaggerGenerated
public final class RecipeApi_Factory implements Factory<RecipeApi> {
  @Override
  public RecipeApi get() {
    return newInstance();
  }

  public static RecipeApi_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RecipeApi newInstance() {
    return new RecipeApi();
  }

  private static final class InstanceHolder {
    private static final RecipeApi_Factory INSTANCE = new RecipeApi_Factory();
  }
}
