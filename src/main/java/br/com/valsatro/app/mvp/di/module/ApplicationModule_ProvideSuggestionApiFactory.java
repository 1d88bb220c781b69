/*
 * Exposes ApplicationModule.provideSuggestionApi as a Factory of SuggestionApi. get() asks
 * apiProvider for an instance and returns the module's result for it.
 */
package br.com.valsatro.app.mvp.di.module;

import br.com.valsatro.app.mvp.data.network.api.SuggestionApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ApplicationModule_ProvideSuggestionApiFactory implements Factory<SuggestionApi> {
  private final ApplicationModule module;

  private final Provider<SuggestionApi> apiProvider;

  public ApplicationModule_ProvideSuggestionApiFactory(ApplicationModule module,
      Provider<SuggestionApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public SuggestionApi get() {
    // The provider runs before the module method on each call. No instance is cached.
    return provideSuggestionApi(module, apiProvider.get());
  }

  public static ApplicationModule_ProvideSuggestionApiFactory create(ApplicationModule module,
      Provider<SuggestionApi> apiProvider) {
    return new ApplicationModule_ProvideSuggestionApiFactory(module, apiProvider);
  }

  public static SuggestionApi provideSuggestionApi(ApplicationModule instance, SuggestionApi api) {
    // A null result from the module is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSuggestionApi(api));
  }
}
