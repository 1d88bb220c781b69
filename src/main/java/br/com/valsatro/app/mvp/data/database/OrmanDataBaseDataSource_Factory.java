/*
 * Dagger factory for OrmanDataBaseDataSource. It keeps the Context provider it was given and
 * passes that provider's value to a new data source on each get; create returns a new factory on
 * each call.
 */
package br.com.valsatro.app.mvp.data.database;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class OrmanDataBaseDataSource_Factory implements Factory<OrmanDataBaseDataSource> {
  private final Provider<Context> contextProvider;

  public OrmanDataBaseDataSource_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OrmanDataBaseDataSource get() {
    // The provider is asked again on each call, so no Context is held between instances.
    return newInstance(contextProvider.get());
  }

  public static OrmanDataBaseDataSource_Factory create(Provider<Context> contextProvider) {
    return new OrmanDataBaseDataSource_Factory(contextProvider);
  }

  public static OrmanDataBaseDataSource newInstance(Context context) {
    return new OrmanDataBaseDataSource(context);
  }
}
