/*
 * Builds EatingRepositoryImpl for Dagger from a Context provider and an EatingAPI provider. On
 * every call, get() draws a fresh value from each provider and passes both to newInstance. Because
 * newInstance calls the constructor, each get() returns a new repository and the factory caches
 * none. The static create wraps the two providers. The static newInstance lets a caller that
 * already holds both values build a repository directly.
 */
package br.com.quarenex.eating_data.repository;

import android.content.Context;

import br.com.quarenex.eating_data.api.EatingAPI;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class EatingRepositoryImpl_Factory implements Factory<EatingRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<EatingAPI> apiProvider;

  public EatingRepositoryImpl_Factory(Provider<Context> contextProvider, Provider<EatingAPI> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public EatingRepositoryImpl get() {
    return newInstance(contextProvider.get(), apiProvider.get());
  }

  public static EatingRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<EatingAPI> apiProvider) {
    return new EatingRepositoryImpl_Factory(contextProvider, apiProvider);
  }

  public static EatingRepositoryImpl newInstance(Context context, EatingAPI api) {
    return new EatingRepositoryImpl(context, api);
  }
}
