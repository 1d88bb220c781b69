/*
 * Dagger factory for the repository. It holds providers, not instances: each get pulls a context
 * and an API and passes them to the constructor, so two gets give two repositories. create wraps
 * the providers, and newInstance is the plain constructor call that get uses.
 */
package br.com.quarenex.utility_data.repository;

import android.content.Context;

import br.com.quarenex.utility_data.api.UtilityAPI;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class UtilityRepositoryImpl_Factory implements Factory<UtilityRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<UtilityAPI> apiProvider;

  public UtilityRepositoryImpl_Factory(Provider<Context> contextProvider, Provider<UtilityAPI> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public UtilityRepositoryImpl get() {
    return newInstance(contextProvider.get(), apiProvider.get());
  }

  public static UtilityRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<UtilityAPI> apiProvider) {
    return new UtilityRepositoryImpl_Factory(contextProvider, apiProvider);
  }

  public static UtilityRepositoryImpl newInstance(Context context, UtilityAPI api) {
    return new UtilityRepositoryImpl(context, api);
  }
}
