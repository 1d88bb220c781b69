/*
 * Dagger factory for UserRepository. It stores one provider for SessionPreferencesDataSource and
 * one for Context, and on each get it asks both for a value and builds a new repository. With
 * SessionPreferencesDataSource_Factory behind the first provider, each get also means a new data
 * source.
 */
package br.com.valsatro.app.mvp.data.repository;

import br.com.valsatro.app.mvp.data.preferences.SessionPreferencesDataSource;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<SessionPreferencesDataSource> sessionPreferencesDataSourceProvider;

  private final Provider<Context> contextProvider;

  public UserRepository_Factory(Provider<SessionPreferencesDataSource> sessionPreferencesDataSourceProvider, Provider<Context> contextProvider) {
    this.sessionPreferencesDataSourceProvider = sessionPreferencesDataSourceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRepository get() {
    // Order follows the constructor: session preferences first, then Context.
    return newInstance(sessionPreferencesDataSourceProvider.get(), contextProvider.get());
  }

  public static UserRepository_Factory create(Provider<SessionPreferencesDataSource> sessionPreferencesDataSourceProvider, Provider<Context> contextProvider) {
    return new UserRepository_Factory(sessionPreferencesDataSourceProvider, contextProvider);
  }

  /**
   * Static path for callers that already hold both objects and skip the providers.
   */
  public static UserRepository newInstance(SessionPreferencesDataSource sessionPreferencesDataSource, Context context) {
    return new UserRepository(sessionPreferencesDataSource, context);
  }
}
