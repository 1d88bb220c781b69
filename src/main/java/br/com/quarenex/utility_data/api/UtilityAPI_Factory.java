/*
 * Dagger factory for UtilityAPI. It keeps only the context provider.
 */
package br.com.quarenex.utility_data.api;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class UtilityAPI_Factory implements Factory<UtilityAPI> {
  private final Provider<Context> contextProvider;

  public UtilityAPI_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UtilityAPI get() {
    // Nothing is cached: each get asks the provider for a context and returns a fresh UtilityAPI,
    // through the same plain constructor call that newInstance makes.
    return newInstance(contextProvider.get());
  }

  public static UtilityAPI_Factory create(Provider<Context> contextProvider) {
    return new UtilityAPI_Factory(contextProvider);
  }

  public static UtilityAPI newInstance(Context context) {
    return new UtilityAPI(context);
  }
}
