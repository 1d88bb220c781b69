/*
 * Supplies EatingAPI instances. get reads the context provider and builds a new EatingAPI on each
 * call; newInstance builds one from a given context.
 */
package br.com.quarenex.eating_data.api;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class EatingAPI_Factory implements Factory<EatingAPI> {
  private final Provider<Context> contextProvider;

  public EatingAPI_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EatingAPI get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Stores the provider only; the context is not read until get.
   */
  public static EatingAPI_Factory create(Provider<Context> contextProvider) {
    return new EatingAPI_Factory(contextProvider);
  }

  public static EatingAPI newInstance(Context context) {
    return new EatingAPI(context);
  }
}
