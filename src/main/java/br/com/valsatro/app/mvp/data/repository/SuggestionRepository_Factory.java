/*
 * Dagger factory for SuggestionRepository. It keeps providers for the API, the database data
 * source and a Context, and each get draws one value from each, in that order, to build a new
 * repository. create and the constructor only store the providers, so no dependency is built until
 * get.
 */
package br.com.valsatro.app.mvp.data.repository;

import br.com.valsatro.app.mvp.data.network.api.SuggestionApi;
import br.com.valsatro.app.mvp.data.database.OrmanDataBaseDataSource;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SuggestionRepository_Factory implements Factory<SuggestionRepository> {
  private final Provider<SuggestionApi> suggestionApiProvider;

  private final Provider<OrmanDataBaseDataSource> ormanDataBaseDataSourceProvider;

  private final Provider<Context> contextProvider;

  public SuggestionRepository_Factory(Provider<SuggestionApi> suggestionApiProvider, Provider<OrmanDataBaseDataSource> ormanDataBaseDataSourceProvider, Provider<Context> contextProvider) {
    this.suggestionApiProvider = suggestionApiProvider;
    this.ormanDataBaseDataSourceProvider = ormanDataBaseDataSourceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SuggestionRepository get() {
    // A SuggestionApi provider backed by SuggestionApi_Factory gives a new API, with its own
    // Retrofit service, on every get.
    return newInstance(suggestionApiProvider.get(), ormanDataBaseDataSourceProvider.get(), contextProvider.get());
  }

  public static SuggestionRepository_Factory create(Provider<SuggestionApi> suggestionApiProvider, Provider<OrmanDataBaseDataSource> ormanDataBaseDataSourceProvider, Provider<Context> contextProvider) {
    return new SuggestionRepository_Factory(suggestionApiProvider, ormanDataBaseDataSourceProvider, contextProvider);
  }

  /**
   * Used when the caller already holds the three objects.
   */
  public static SuggestionRepository newInstance(SuggestionApi suggestionApi, OrmanDataBaseDataSource ormanDataBaseDataSource, Context context) {
    return new SuggestionRepository(suggestionApi, ormanDataBaseDataSource, context);
  }
}
