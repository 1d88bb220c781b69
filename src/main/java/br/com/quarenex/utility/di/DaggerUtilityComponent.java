/*
 * Dagger component for UtilityActivity that depends on two other components instead of modules:
 * CoreComponent supplies the Context and UtilityDataComponent the utility repository. Both must be
 * given to the Builder. Each call to inject builds a new ViewModelFactoryApp from them and stores
 * it in the activity's vmFactory field.
 */
package br.com.quarenex.utility.di;

import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.utility.ui.UtilityActivity;
import br.com.quarenex.utility.ui.UtilityActivity_MembersInjector;
import br.com.quarenex.utility.view_model.ViewModelFactoryApp;
import br.com.quarenex.utility_data.di.UtilityDataComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerUtilityComponent implements UtilityComponent {
  private final CoreComponent coreComponent;

  private final UtilityDataComponent utilityDataComponent;

  private DaggerUtilityComponent(CoreComponent coreComponentParam,
      UtilityDataComponent utilityDataComponentParam) {
    this.coreComponent = coreComponentParam;
    this.utilityDataComponent = utilityDataComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private ViewModelFactoryApp viewModelFactoryApp() {
    // If either dependency returns null, this fails here with a message naming the component
    // method, rather than later inside the factory.
    return new ViewModelFactoryApp(Preconditions.checkNotNullFromComponent(coreComponent.getContext()), Preconditions.checkNotNullFromComponent(utilityDataComponent.provideUtilityRepository()));
  }

  @Override
  public void inject(UtilityActivity activity) {
    injectUtilityActivity(activity);
  }

  private UtilityActivity injectUtilityActivity(UtilityActivity instance) {
    // Writes the field through the members injector's static helper, using the factory built above
    // rather than a provider.
    UtilityActivity_MembersInjector.injectVmFactory(instance, viewModelFactoryApp());
    return instance;
  }

  public static final class Builder {
    private CoreComponent coreComponent;

    private UtilityDataComponent utilityDataComponent;

    private Builder() {
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public Builder utilityDataComponent(UtilityDataComponent utilityDataComponent) {
      this.utilityDataComponent = Preconditions.checkNotNull(utilityDataComponent);
      return this;
    }

    public UtilityComponent build() {
      // Both dependencies are required. build throws IllegalStateException for whichever setter
      // was not called, checking CoreComponent first.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      Preconditions.checkBuilderRequirement(utilityDataComponent, UtilityDataComponent.class);
      return new DaggerUtilityComponent(coreComponent, utilityDataComponent);
    }
  }
}
