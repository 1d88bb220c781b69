/*
 * Builds DiaryRepositoryImpl instances for Dagger. get pulls a Context and a DiaryAPI from the two
 * stored providers on every call and passes them to newInstance, so each call constructs a new
 * repository; create only wraps the providers.
 */
package br.com.quarenex.diary_data;

import android.content.Context;

import br.com.quarenex.diary_data.api.DiaryAPI;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class DiaryRepositoryImpl_Factory implements Factory<DiaryRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<DiaryAPI> apiProvider;

  public DiaryRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<DiaryAPI> apiProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public DiaryRepositoryImpl get() {
    // Providers are read in constructor-argument order, context before api.
    return newInstance(contextProvider.get(), apiProvider.get());
  }

  public static DiaryRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<DiaryAPI> apiProvider) {
    return new DiaryRepositoryImpl_Factory(contextProvider, apiProvider);
  }

  public static DiaryRepositoryImpl newInstance(Context context, DiaryAPI api) {
    return new DiaryRepositoryImpl(context, api);
  }
}
