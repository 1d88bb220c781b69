/*
 * Builds JourneyRepositoryImpl objects for Dagger from a Context and a JourneyAPI, each supplied
 * by its own Provider. get() pulls one value from each provider and hands both to newInstance,
 * which calls the constructor; create() wraps the two providers in a new factory.
 */
package br.com.quarenex;

import android.content.Context;

import br.com.quarenex.journey_data.api.JourneyAPI;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class JourneyRepositoryImpl_Factory implements Factory<JourneyRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<JourneyAPI> apiProvider;

  public JourneyRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<JourneyAPI> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public JourneyRepositoryImpl get() {
    // The Context is fetched before the API, and both providers are asked again on every call;
    // nothing is cached here.
    return newInstance(contextProvider.get(), apiProvider.get());
  }

  public static JourneyRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<JourneyAPI> apiProvider) {
    return new JourneyRepositoryImpl_Factory(contextProvider, apiProvider);
  }

  public static JourneyRepositoryImpl newInstance(Context context, JourneyAPI api) {
    return new JourneyRepositoryImpl(context, api);
  }
}
