/*
 * Dagger factory for SuggestionApi with no dependencies. create hands out a single shared factory
 * kept in a lazily loaded holder, while get and newInstance each construct a fresh SuggestionApi.
 */
package br.com.valsatro.app.mvp.data.network.api;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

@DaggerGenerated
public final class SuggestionApi_Factory implements Factory<SuggestionApi> {
  @Override
  public SuggestionApi get() {
    return newInstance();
  }

  public static SuggestionApi_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SuggestionApi newInstance() {
    return new SuggestionApi();
  }

  private static final class InstanceHolder {
    private static final SuggestionApi_Factory INSTANCE = new SuggestionApi_Factory();
  }
}
