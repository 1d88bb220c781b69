/*
 * Produces OrmanDataBaseDataSource values on demand. get() resolves the database from its provider
 * and routes it through ApplicationModule.provideOrmanDataBaseDataSource. The static provide
 * method applies the same module call and null check when the caller already holds an instance.
 */
package br.com.valsatro.app.mvp.di.module;

import br.com.valsatro.app.mvp.data.database.OrmanDataBaseDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ApplicationModule_ProvideOrmanDataBaseDataSourceFactory implements Factory<OrmanDataBaseDataSource> {
  private final ApplicationModule module;

  private final Provider<OrmanDataBaseDataSource> databaseProvider;

  public ApplicationModule_ProvideOrmanDataBaseDataSourceFactory(ApplicationModule module,
      Provider<OrmanDataBaseDataSource> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public OrmanDataBaseDataSource get() {
    // The order is fixed: the provider is called before the module. An exception from the provider
    // therefore stops the call before the module runs.
    return provideOrmanDataBaseDataSource(module, databaseProvider.get());
  }

  public static ApplicationModule_ProvideOrmanDataBaseDataSourceFactory create(
      ApplicationModule module, Provider<OrmanDataBaseDataSource> databaseProvider) {
    return new ApplicationModule_ProvideOrmanDataBaseDataSourceFactory(module, databaseProvider);
  }

  public static OrmanDataBaseDataSource provideOrmanDataBaseDataSource(ApplicationModule instance,
      OrmanDataBaseDataSource database) {
    // A null return from the module is turned into NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideOrmanDataBaseDataSource(database));
  }
}
