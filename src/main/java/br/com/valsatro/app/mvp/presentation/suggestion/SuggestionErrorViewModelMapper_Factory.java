/*
 * Makes a new SuggestionErrorViewModelMapper on every get, from the Context the provider returns
 * on that call. newInstance does the construction for a Context passed in directly.
 */
package br.com.valsatro.app.mvp.presentation.suggestion;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SuggestionErrorViewModelMapper_Factory implements Factory<SuggestionErrorViewModelMapper> {
  private final Provider<Context> contextProvider;

  public SuggestionErrorViewModelMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SuggestionErrorViewModelMapper get() {
    // No instance is kept, so reusing a mapper depends on how the caller stores it.
    return newInstance(contextProvider.get());
  }

  public static SuggestionErrorViewModelMapper_Factory create(Provider<Context> contextProvider) {
    return new SuggestionErrorViewModelMapper_Factory(contextProvider);
  }

  public static SuggestionErrorViewModelMapper newInstance(Context context) {
    return new SuggestionErrorViewModelMapper(context);
  }
}
