/*
 * Supplies SuggestionRepository values by taking one from repositoryProvider and passing it to
 * ApplicationModule.provideSuggestionRepository. The static create and provide methods let callers
 * build the factory or apply the module step without the constructor.
 */
package br.com.valsatro.app.mvp.di.module;

import br.com.valsatro.app.mvp.data.repository.SuggestionRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ApplicationModule_ProvideSuggestionRepositoryFactory implements Factory<SuggestionRepository> {
  private final ApplicationModule module;

  private final Provider<SuggestionRepository> repositoryProvider;

  public ApplicationModule_ProvideSuggestionRepositoryFactory(ApplicationModule module,
      Provider<SuggestionRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SuggestionRepository get() {
    // Each call goes to repositoryProvider again. Whether callers share one repository depends on
    // that provider's scope.
    return provideSuggestionRepository(module, repositoryProvider.get());
  }

  public static ApplicationModule_ProvideSuggestionRepositoryFactory create(
      ApplicationModule module, Provider<SuggestionRepository> repositoryProvider) {
    return new ApplicationModule_ProvideSuggestionRepositoryFactory(module, repositoryProvider);
  }

  public static SuggestionRepository provideSuggestionRepository(ApplicationModule instance,
      SuggestionRepository repository) {
    // The module must return a non-null repository. Otherwise checkNotNullFromProvides throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideSuggestionRepository(repository));
  }
}
