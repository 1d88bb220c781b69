/*
 * Supplies MeditationRepositoryImpl for Dagger from a MeditationAPI provider and a Context
 * provider. Unlike the eating factories, the API comes first and the Context second, and the
 * constructor, create and newInstance all keep that order. On every call, get() draws both values
 * afresh and returns a new repository, so the factory holds no instance of its own.
 */
package br.com.quarenex.meditation_data;

import android.content.Context;

import br.com.quarenex.meditation_data.api.MeditationAPI;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MeditationRepositoryImpl_Factory implements Factory<MeditationRepositoryImpl> {
  private final Provider<MeditationAPI> apiProvider;

  private final Provider<Context> contextProvider;

  public MeditationRepositoryImpl_Factory(Provider<MeditationAPI> apiProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MeditationRepositoryImpl get() {
    return newInstance(apiProvider.get(), contextProvider.get());
  }

  public static MeditationRepositoryImpl_Factory create(Provider<MeditationAPI> apiProvider,
      Provider<Context> contextProvider) {
    return new MeditationRepositoryImpl_Factory(apiProvider, contextProvider);
  }

  public static MeditationRepositoryImpl newInstance(MeditationAPI api, Context context) {
    return new MeditationRepositoryImpl(api, context);
  }
}
