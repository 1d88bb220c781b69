/*
 * Supplies JourneyAPI for Dagger from a Context provider. On each call, get() draws the Context
 * and passes it to newInstance, which constructs a new JourneyAPI, so every call yields a separate
 * instance.
 */
package br.com.quarenex.journey_data.api;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class JourneyAPI_Factory implements Factory<JourneyAPI> {
  private final Provider<Context> contextProvider;

  public JourneyAPI_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public JourneyAPI get() {
    return newInstance(contextProvider.get());
  }

  public static JourneyAPI_Factory create(Provider<Context> contextProvider) {
    return new JourneyAPI_Factory(contextProvider);
  }

  public static JourneyAPI newInstance(Context context) {
    return new JourneyAPI(context);
  }
}
