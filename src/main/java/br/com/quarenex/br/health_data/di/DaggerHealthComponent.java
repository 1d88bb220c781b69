/*
 * Implements HealthComponent for Dagger and is built only through its Builder. build() creates a
 * HealthDataModule when none was set but requires a CoreComponent; the component keeps only the
 * module. Each getHealthRepository() call builds a new HealthRepositoryImpl and passes it through
 * the module's provider, so no instance is shared between callers.
 */
package br.com.quarenex.br.health_data.di;

import br.com.quarenex.br.health_data.repository.HealthRepository;
import br.com.quarenex.br.health_data.repository.HealthRepositoryImpl;
import br.com.quarenex.core.di.CoreComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerHealthComponent implements HealthComponent {
  private final HealthDataModule healthDataModule;

  private DaggerHealthComponent(HealthDataModule healthDataModuleParam,
      CoreComponent coreComponentParam) {
    this.healthDataModule = healthDataModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public HealthRepository getHealthRepository() {
    return HealthDataModule_ProvideHealthRepositoryFactory.provideHealthRepository(healthDataModule, new HealthRepositoryImpl());
  }

  public static final class Builder {
    private HealthDataModule healthDataModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder healthDataModule(HealthDataModule healthDataModule) {
      // checkNotNull rejects a null module at once, not at build time.
      this.healthDataModule = Preconditions.checkNotNull(healthDataModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public HealthComponent build() {
      if (healthDataModule == null) {
        this.healthDataModule = new HealthDataModule();
      }
      // Throws IllegalStateException naming CoreComponent when coreComponent() was never called.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerHealthComponent(healthDataModule, coreComponent);
    }
  }
}
