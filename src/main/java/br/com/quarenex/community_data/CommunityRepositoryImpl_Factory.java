/*
 * Creates CommunityRepositoryImpl instances from a Context and a CommunityAPI, each held behind a
 * Provider. get() resolves both providers on every call and forwards the values to newInstance,
 * which is just the constructor call. create() is a static way to build this factory from the two
 * providers.
 */
package br.com.quarenex.community_data;

import android.content.Context;

import br.com.quarenex.community_data.api.CommunityAPI;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CommunityRepositoryImpl_Factory implements Factory<CommunityRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<CommunityAPI> apiProvider;

  public CommunityRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<CommunityAPI> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public CommunityRepositoryImpl get() {
    // Nothing is cached, so each call yields a new CommunityRepositoryImpl.
    return newInstance(contextProvider.get(), apiProvider.get());
  }

  public static CommunityRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<CommunityAPI> apiProvider) {
    return new CommunityRepositoryImpl_Factory(contextProvider, apiProvider);
  }

  public static CommunityRepositoryImpl newInstance(Context context, CommunityAPI api) {
    return new CommunityRepositoryImpl(context, api);
  }
}
