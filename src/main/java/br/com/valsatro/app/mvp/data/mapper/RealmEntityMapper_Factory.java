/*
 * Dagger factory for RealmEntityMapper. It holds the Context provider and passes that provider's
 * value to a new mapper on each get; create returns a new factory on each call, with nothing
 * shared between factories.
 */
package br.com.valsatro.app.mvp.data.mapper;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class RealmEntityMapper_Factory implements Factory<RealmEntityMapper> {
  private final Provider<Context> contextProvider;

  public RealmEntityMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RealmEntityMapper get() {
    return newInstance(contextProvider.get());
  }

  public static RealmEntityMapper_Factory create(Provider<Context> contextProvider) {
    return new RealmEntityMapper_Factory(contextProvider);
  }

  public static RealmEntityMapper newInstance(Context context) {
    return new RealmEntityMapper(context);
  }
}
