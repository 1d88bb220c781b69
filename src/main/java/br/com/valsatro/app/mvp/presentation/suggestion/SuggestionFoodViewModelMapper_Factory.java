/*
 * Constructs a SuggestionFoodViewModelMapper each time get is called, passing the Context the
 * provider yields then. newInstance is the same constructor call for a Context already in hand.
 */
package br.com.valsatro.app.mvp.presentation.suggestion;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SuggestionFoodViewModelMapper_Factory implements Factory<SuggestionFoodViewModelMapper> {
  private final Provider<Context> contextProvider;

  public SuggestionFoodViewModelMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SuggestionFoodViewModelMapper get() {
    // A new mapper is made per call; this factory holds only the Context provider.
    return newInstance(contextProvider.get());
  }

  public static SuggestionFoodViewModelMapper_Factory create(Provider<Context> contextProvider) {
    return new SuggestionFoodViewModelMapper_Factory(contextProvider);
  }

  public static SuggestionFoodViewModelMapper newInstance(Context context) {
    return new SuggestionFoodViewModelMapper(context);
  }
}
