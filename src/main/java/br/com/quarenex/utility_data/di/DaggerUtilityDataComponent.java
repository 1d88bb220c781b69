/*
 * Builds the utility-data graph on top of a CoreComponent. The Android Context comes from the core
 * component and feeds UtilityAPI; both then feed UtilityRepositoryImpl, which the module exposes
 * as UtilityRepository. The final repository provider is wrapped in DoubleCheck, so the component
 * creates the repository on the first provideUtilityRepository call and returns that same instance
 * afterwards. The Builder supplies a default UtilityModule but requires a CoreComponent.
 */
package br.com.quarenex.utility_data.di;

import android.content.Context;

import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.utility_data.api.UtilityAPI;
import br.com.quarenex.utility_data.api.UtilityAPI_Factory;
import br.com.quarenex.utility_data.repository.UtilityRepository;
import br.com.quarenex.utility_data.repository.UtilityRepositoryImpl;
import br.com.quarenex.utility_data.repository.UtilityRepositoryImpl_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerUtilityDataComponent implements UtilityDataComponent {
  private final DaggerUtilityDataComponent utilityDataComponent = this;

  private Provider<Context> getContextProvider;

  private Provider<UtilityAPI> utilityAPIProvider;

  private Provider<UtilityRepositoryImpl> utilityRepositoryImplProvider;

  private Provider<UtilityRepository> provideUtilityRepositoryProvider;

  private DaggerUtilityDataComponent(UtilityModule utilityModuleParam,
      CoreComponent coreComponentParam) {

    // Providers are only wired here; no context, API or repository is created until something
    // calls get().
    initialize(utilityModuleParam, coreComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final UtilityModule utilityModuleParam,
      final CoreComponent coreComponentParam) {
    // Order matters: each create call captures the field assigned on the line before, so moving a
    // line earlier would pass a still-null provider into the chain.
    this.getContextProvider = new CoreComponentContextProvider(coreComponentParam);
    this.utilityAPIProvider = UtilityAPI_Factory.create(getContextProvider);
    this.utilityRepositoryImplProvider = UtilityRepositoryImpl_Factory.create(getContextProvider, utilityAPIProvider);
    // Only this provider is wrapped in DoubleCheck. Within this component the API and
    // implementation providers are reached only through it, so their get() runs again only if no
    // repository has been produced yet.
    this.provideUtilityRepositoryProvider = DoubleCheck.provider(UtilityModule_ProvideUtilityRepositoryFactory.create(utilityModuleParam, utilityRepositoryImplProvider));
  }

  @Override
  public UtilityRepository provideUtilityRepository() {
    return provideUtilityRepositoryProvider.get();
  }

  public static final class Builder {
    private UtilityModule utilityModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    public UtilityDataComponent build() {
      // The module is optional and defaults to a fresh UtilityModule. The core component has no
      // default, so build throws IllegalStateException without it.
      if (utilityModule == null) {
        this.utilityModule = new UtilityModule();
      }
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerUtilityDataComponent(utilityModule, coreComponent);
    }

    public Builder utilityModule(UtilityModule utilityModule) {
      this.utilityModule = Preconditions.checkNotNull(utilityModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }
  }

  // Reads the context from the core component on every get rather than caching it. A null context
  // becomes a NullPointerException at the moment a dependent is being built.
  private static final class CoreComponentContextProvider implements Provider<Context> {
    private final CoreComponent coreComponent;

    CoreComponentContextProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.getContext());
    }
  }
}
