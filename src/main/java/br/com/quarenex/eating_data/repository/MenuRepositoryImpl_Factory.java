/*
 * Builds MenuRepositoryImpl for Dagger from the same two inputs as the eating repository: a
 * Context provider and an EatingAPI provider. On every call, get() draws a value from each
 * provider and passes both to newInstance, which calls the constructor. Each get() therefore
 * returns a new repository, and the factory keeps none. The static create only wraps the
 * providers.
 */
package br.com.quarenex.eating_data.repository;

import android.content.Context;

import br.com.quarenex.eating_data.api.EatingAPI;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MenuRepositoryImpl_Factory implements Factory<MenuRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<EatingAPI> apiProvider;

  public MenuRepositoryImpl_Factory(Provider<Context> contextProvider, Provider<EatingAPI> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public MenuRepositoryImpl get() {
    return newInstance(contextProvider.get(), apiProvider.get());
  }

  public static MenuRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<EatingAPI> apiProvider) {
    return new MenuRepositoryImpl_Factory(contextProvider, apiProvider);
  }

  public static MenuRepositoryImpl newInstance(Context context, EatingAPI api) {
    return new MenuRepositoryImpl(context, api);
  }
}
