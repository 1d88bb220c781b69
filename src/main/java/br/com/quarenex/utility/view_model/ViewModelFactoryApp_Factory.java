/*
 * Builds ViewModelFactoryApp instances from an Android Context and a UtilityRepository, each taken
 * from its own provider. Nothing is cached here: every get() reads both providers and constructs a
 * new object, so instances are shared only if the providers themselves return the same ones.
 */
package br.com.quarenex.utility.view_model;

import android.content.Context;

import br.com.quarenex.utility_data.repository.UtilityRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewModelFactoryApp_Factory implements Factory<ViewModelFactoryApp> {
  private final Provider<Context> contextProvider;

  private final Provider<UtilityRepository> utilityRepositoryProvider;

  public ViewModelFactoryApp_Factory(Provider<Context> contextProvider,
      Provider<UtilityRepository> utilityRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.utilityRepositoryProvider = utilityRepositoryProvider;
  }

  @Override
  public ViewModelFactoryApp get() {
    return newInstance(contextProvider.get(), utilityRepositoryProvider.get());
  }

  public static ViewModelFactoryApp_Factory create(Provider<Context> contextProvider,
      Provider<UtilityRepository> utilityRepositoryProvider) {
    return new ViewModelFactoryApp_Factory(contextProvider, utilityRepositoryProvider);
  }

  // Constructs directly from the given values with no null checks, for callers that already hold
  // both dependencies.
  public static ViewModelFactoryApp newInstance(Context context,
      UtilityRepository utilityRepository) {
    return new ViewModelFactoryApp(context, utilityRepository);
  }
}
