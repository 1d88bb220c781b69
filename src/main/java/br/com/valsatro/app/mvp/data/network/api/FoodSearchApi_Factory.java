/*
 * Dagger factory for FoodSearchApi. It needs no dependencies, builds a new api on each get, and
 * create shares a single factory held in InstanceHolder.
 */
package br.com.valsatro.app.mvp.data.network.api;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

@DaggerGenerated
public final class FoodSearchApi_Factory implements Factory<FoodSearchApi> {
  @Override
  public FoodSearchApi get() {
    return newInstance();
  }

  public static FoodSearchApi_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FoodSearchApi newInstance() {
    return new FoodSearchApi();
  }

  private static final class InstanceHolder {
    private static final FoodSearchApi_Factory INSTANCE = new FoodSearchApi_Factory();
  }
}
