/*
 * Supplies DataBaseDataSource values by taking an instance from an upstream provider and passing
 * it through ApplicationModule.provideDataBaseDataSource. Each get() asks the upstream provider
 * again, so whether instances are shared depends on that provider, not on this class.
 */
package br.com.valsatro.app.mvp.di.module;

import br.com.valsatro.app.mvp.data.database.DataBaseDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ApplicationModule_ProvideDataBaseDataSourceFactory implements Factory<DataBaseDataSource> {
  private final ApplicationModule module;

  private final Provider<DataBaseDataSource> dataBaseDataSourceProvider;

  public ApplicationModule_ProvideDataBaseDataSourceFactory(ApplicationModule module,
      Provider<DataBaseDataSource> dataBaseDataSourceProvider) {
    this.module = module;
    this.dataBaseDataSourceProvider = dataBaseDataSourceProvider;
  }

  @Override
  public DataBaseDataSource get() {
    // The upstream provider is resolved first, then the module method runs. If the module returns
    // null, checkNotNullFromProvides throws NullPointerException.
    return provideDataBaseDataSource(module, dataBaseDataSourceProvider.get());
  }

  public static ApplicationModule_ProvideDataBaseDataSourceFactory create(ApplicationModule module,
      Provider<DataBaseDataSource> dataBaseDataSourceProvider) {
    return new ApplicationModule_ProvideDataBaseDataSourceFactory(module, dataBaseDataSourceProvider);
  }

  public static DataBaseDataSource provideDataBaseDataSource(ApplicationModule instance,
      DataBaseDataSource dataBaseDataSource) {
    return Preconditions.checkNotNullFromProvides(instance.provideDataBaseDataSource(dataBaseDataSource));
  }
}
