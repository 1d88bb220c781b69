/*
 * Wires the eating data graph: a builder collects a CoreComponent and an optional
 * EatingDataModule. The component then chains providers so the Context from CoreComponent feeds an
 * EatingAPI provider, and the Context and API together feed both repository implementation
 * providers. The module's provide methods turn each implementation into its EatingRepository or
 * MenuRepository interface. Both interface providers are wrapped in DoubleCheck, so each is
 * created on first request and the same instance is returned afterwards. All providers are set up
 * in the constructor, before any getter can run.
 */
package br.com.quarenex.eating_data.di;

import android.content.Context;

import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.eating_data.api.EatingAPI;
import br.com.quarenex.eating_data.api.EatingAPI_Factory;
import br.com.quarenex.eating_data.repository.EatingRepository;
import br.com.quarenex.eating_data.repository.EatingRepositoryImpl;
import br.com.quarenex.eating_data.repository.EatingRepositoryImpl_Factory;
import br.com.quarenex.eating_data.repository.MenuRepository;
import br.com.quarenex.eating_data.repository.MenuRepositoryImpl;
import br.com.quarenex.eating_data.repository.MenuRepositoryImpl_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerEatingDataComponent implements EatingDataComponent {
  // Adapts CoreComponent.getContext() to a Provider so the API and repository factories can take
  // it as a dependency.
  private Provider<Context> getContextProvider;

  private Provider<EatingAPI> eatingAPIProvider;

  private Provider<EatingRepositoryImpl> eatingRepositoryImplProvider;

  private Provider<EatingRepository> provideDiaryRepositoryProvider;

  private Provider<MenuRepositoryImpl> menuRepositoryImplProvider;

  private Provider<MenuRepository> provideMenuRepositoryProvider;

  private final DaggerEatingDataComponent eatingDataComponent = this;

  private DaggerEatingDataComponent(EatingDataModule eatingDataModuleParam,
      CoreComponent coreComponentParam) {

    initialize(eatingDataModuleParam, coreComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final EatingDataModule eatingDataModuleParam,
      final CoreComponent coreComponentParam) {
    // Order matters: each provider is built from ones assigned above it, so moving a line up would
    // pass a still-null field into a factory.
    this.getContextProvider = new CoreComponentContextProvider(coreComponentParam);
    this.eatingAPIProvider = EatingAPI_Factory.create(getContextProvider);
    this.eatingRepositoryImplProvider = EatingRepositoryImpl_Factory.create(getContextProvider, eatingAPIProvider);
    // DoubleCheck caches the first result, so every getEatingRepository call on this component
    // returns that one instance.
    this.provideDiaryRepositoryProvider = DoubleCheck.provider(EatingDataModule_ProvideDiaryRepositoryFactory.create(eatingDataModuleParam, eatingRepositoryImplProvider));
    this.menuRepositoryImplProvider = MenuRepositoryImpl_Factory.create(getContextProvider, eatingAPIProvider);
    this.provideMenuRepositoryProvider = DoubleCheck.provider(EatingDataModule_ProvideMenuRepositoryFactory.create(eatingDataModuleParam, menuRepositoryImplProvider));
  }

  @Override
  public EatingRepository getEatingRepository() {
    return provideDiaryRepositoryProvider.get();
  }

  @Override
  public MenuRepository getMenuRepository() {
    return provideMenuRepositoryProvider.get();
  }

  private static final class CoreComponentContextProvider implements Provider<Context> {
    private final CoreComponent coreComponent;

    CoreComponentContextProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Context get() {
      // Throws NullPointerException if CoreComponent returns a null Context, instead of passing
      // null on to the API and repositories.
      return Preconditions.checkNotNullFromComponent(coreComponent.getContext());
    }
  }

  public static final class Builder {
    private EatingDataModule eatingDataModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder eatingDataModule(EatingDataModule eatingDataModule) {
      // checkNotNull rejects null here, so passing null fails at once rather than silently falling
      // back to the default module at build time.
      this.eatingDataModule = Preconditions.checkNotNull(eatingDataModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    /**
     * A missing module falls back to a new default instance, while a missing coreComponent makes
     * checkBuilderRequirement throw IllegalStateException.
     */
    public EatingDataComponent build() {
      if (eatingDataModule == null) {
        this.eatingDataModule = new EatingDataModule();
      }
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerEatingDataComponent(eatingDataModule, coreComponent);
    }
  }
}
