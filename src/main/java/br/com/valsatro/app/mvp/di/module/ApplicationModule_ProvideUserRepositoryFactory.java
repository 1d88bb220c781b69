/*
 * Wraps a UserRepository provider so that every value it yields passes through
 * ApplicationModule.provideUserRepository before reaching the caller. The module and provider
 * references never change after construction.
 */
package br.com.valsatro.app.mvp.di.module;

import br.com.valsatro.app.mvp.data.repository.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ApplicationModule_ProvideUserRepositoryFactory implements Factory<UserRepository> {
  private final ApplicationModule module;

  private final Provider<UserRepository> userRepositoryProvider;

  public ApplicationModule_ProvideUserRepositoryFactory(ApplicationModule module,
      Provider<UserRepository> userRepositoryProvider) {
    this.module = module;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public UserRepository get() {
    // Resolves the provider, then the module, on each call, with no caching in between.
    return provideUserRepository(module, userRepositoryProvider.get());
  }

  public static ApplicationModule_ProvideUserRepositoryFactory create(ApplicationModule module,
      Provider<UserRepository> userRepositoryProvider) {
    return new ApplicationModule_ProvideUserRepositoryFactory(module, userRepositoryProvider);
  }

  public static UserRepository provideUserRepository(ApplicationModule instance,
      UserRepository userRepository) {
    // A null from the module raises NullPointerException rather than being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideUserRepository(userRepository));
  }
}
