/*
 * Dagger factory that assembles FoodSearchRepository from four providers: the search API, the
 * database data source, the Realm entity mapper and a Context. It stores the providers without
 * calling them. Only get pulls one value from each and passes them, in constructor order, to
 * newInstance.
 */
package br.com.valsatro.app.mvp.data.repository;

import br.com.valsatro.app.mvp.data.network.api.FoodSearchApi;
import br.com.valsatro.app.mvp.data.database.DataBaseDataSource;
import br.com.valsatro.app.mvp.data.mapper.RealmEntityMapper;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class FoodSearchRepository_Factory implements Factory<FoodSearchRepository> {
  private final Provider<FoodSearchApi> foodSearchApiProvider;

  private final Provider<DataBaseDataSource> dataBaseDataSourceProvider;

  private final Provider<RealmEntityMapper> realmEntityMapperProvider;

  private final Provider<Context> contextProvider;

  /**
   * Arguments match the repository constructor's order; the providers are held as given, with no
   * null checks.
   */
  public FoodSearchRepository_Factory(Provider<FoodSearchApi> foodSearchApiProvider, Provider<DataBaseDataSource> dataBaseDataSourceProvider, Provider<RealmEntityMapper> realmEntityMapperProvider, Provider<Context> contextProvider) {
    this.foodSearchApiProvider = foodSearchApiProvider;
    this.dataBaseDataSourceProvider = dataBaseDataSourceProvider;
    this.realmEntityMapperProvider = realmEntityMapperProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FoodSearchRepository get() {
    // Providers are read left to right on each call, so every get creates a new repository with
    // freshly provided parts, unless a provider itself returns a shared object.
    return newInstance(foodSearchApiProvider.get(), dataBaseDataSourceProvider.get(), realmEntityMapperProvider.get(), contextProvider.get());
  }

  public static FoodSearchRepository_Factory create(Provider<FoodSearchApi> foodSearchApiProvider, Provider<DataBaseDataSource> dataBaseDataSourceProvider, Provider<RealmEntityMapper> realmEntityMapperProvider, Provider<Context> contextProvider) {
    return new FoodSearchRepository_Factory(foodSearchApiProvider, dataBaseDataSourceProvider, realmEntityMapperProvider, contextProvider);
  }

  /**
   * Static entry point for code that already has the four objects and needs no providers.
   */
  public static FoodSearchRepository newInstance(FoodSearchApi foodSearchApi, DataBaseDataSource dataBaseDataSource, RealmEntityMapper realmEntityMapper, Context context) {
    return new FoodSearchRepository(foodSearchApi, dataBaseDataSource, realmEntityMapper, context);
  }
}
