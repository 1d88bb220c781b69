/*
 * Dagger factory for SessionPreferencesDataSource. It keeps a provider of SharedPreferences and
 * asks it again on every get, so each instance gets whatever that provider yields at that moment.
 * newInstance lets generated code build one from an object it already holds.
 */
package br.com.valsatro.app.mvp.data.preferences;

import android.content.SharedPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SessionPreferencesDataSource_Factory implements Factory<SessionPreferencesDataSource> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SessionPreferencesDataSource_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public SessionPreferencesDataSource get() {
    // Nothing is cached here: two get calls give two data sources.
    return newInstance(sharedPreferencesProvider.get());
  }

  public static SessionPreferencesDataSource_Factory create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SessionPreferencesDataSource_Factory(sharedPreferencesProvider);
  }

  public static SessionPreferencesDataSource newInstance(SharedPreferences sharedPreferences) {
    return new SessionPreferencesDataSource(sharedPreferences);
  }
}
