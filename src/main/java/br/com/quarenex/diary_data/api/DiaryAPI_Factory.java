/*
 * Supplies DiaryAPI instances. get reads the context provider and builds a new DiaryAPI on every
 * call, while newInstance builds one from a context given directly.
 */
package br.com.quarenex.diary_data.api;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class DiaryAPI_Factory implements Factory<DiaryAPI> {
  private final Provider<Context> contextProvider;

  public DiaryAPI_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DiaryAPI get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Only keeps the provider; no context is read until get.
   */
  public static DiaryAPI_Factory create(Provider<Context> contextProvider) {
    return new DiaryAPI_Factory(contextProvider);
  }

  public static DiaryAPI newInstance(Context context) {
    return new DiaryAPI(context);
  }
}
