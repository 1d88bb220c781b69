/*
 * Builds the journey graph used to inject a JourneyFragment. The builder takes a required
 * CoreComponent and an optional JourneyDataModule. The component chains a Context provider into a
 * JourneyAPI provider, and both into the JourneyRepositoryImpl provider. The module's provide
 * method, wrapped in DoubleCheck, turns that implementation into one cached JourneyRepository per
 * component. On inject, the fragment gets a new JourneyAdapter built from the core Context and a
 * new JourneyViewModelFactory holding the shared repository, written through
 * JourneyFragment_MembersInjector's static methods.
 */
package br.com.quarenex.journey.di;

import android.content.Context;

import br.com.quarenex.JourneyRepository;
import br.com.quarenex.JourneyRepositoryImpl;
import br.com.quarenex.JourneyRepositoryImpl_Factory;
import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.journey.JourneyAdapter;
import br.com.quarenex.journey.JourneyFragment;
import br.com.quarenex.journey.JourneyFragment_MembersInjector;
import br.com.quarenex.journey.view_model.JourneyViewModelFactory;
import br.com.quarenex.journey_data.api.JourneyAPI;
import br.com.quarenex.journey_data.api.JourneyAPI_Factory;
import br.com.quarenex.journey_data.di.JourneyDataModule;
import br.com.quarenex.journey_data.di.JourneyDataModule_ProvideJourneyRepositoryFactory;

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
public final class DaggerJourneyComponent implements JourneyComponent {
  // Kept so journeyAdapter() can read the Context directly instead of going through a provider.
  private final CoreComponent coreComponent;

  private Provider<Context> getContextProvider;

  private Provider<JourneyAPI> journeyAPIProvider;

  private Provider<JourneyRepositoryImpl> journeyRepositoryImplProvider;

  private Provider<JourneyRepository> provideJourneyRepositoryProvider;

  private final DaggerJourneyComponent journeyComponent = this;

  private DaggerJourneyComponent(JourneyDataModule journeyDataModuleParam,
      CoreComponent coreComponentParam) {
    // Assigned before initialize so the field is already set when provider setup runs.
    this.coreComponent = coreComponentParam;
    initialize(journeyDataModuleParam, coreComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final JourneyDataModule journeyDataModuleParam,
      final CoreComponent coreComponentParam) {
    this.getContextProvider = new CoreComponentContextProvider(coreComponentParam);
    this.journeyAPIProvider = JourneyAPI_Factory.create(getContextProvider);
    this.journeyRepositoryImplProvider = JourneyRepositoryImpl_Factory.create(getContextProvider, journeyAPIProvider);
    // DoubleCheck makes the repository a single instance for this component, so every view model
    // factory it builds shares it.
    this.provideJourneyRepositoryProvider = DoubleCheck.provider(JourneyDataModule_ProvideJourneyRepositoryFactory.create(journeyDataModuleParam, journeyRepositoryImplProvider));
  }

  @Override
  public void inject(JourneyFragment fragment) {
    injectJourneyFragment(fragment);
  }

  // Writes the adapter first, then the view model factory, matching the order of
  // JourneyFragment_MembersInjector.injectMembers, and returns the same fragment.
  private JourneyFragment injectJourneyFragment(JourneyFragment instance) {
    JourneyFragment_MembersInjector.injectAdapter(instance, journeyAdapter());
    JourneyFragment_MembersInjector.injectVmFactory(instance, journeyViewModelFactory());
    return instance;
  }

  private JourneyAdapter journeyAdapter() {
    // A new adapter per injection; throws NullPointerException if CoreComponent supplies a null
    // Context.
    return new JourneyAdapter(Preconditions.checkNotNullFromComponent(coreComponent.getContext()));
  }

  private JourneyViewModelFactory journeyViewModelFactory() {
    // The factory itself is new on each call, but the repository it wraps comes from the cached
    // provider.
    return new JourneyViewModelFactory(provideJourneyRepositoryProvider.get());
  }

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

  public static final class Builder {
    private CoreComponent coreComponent;

    private JourneyDataModule journeyDataModule;

    private Builder() {
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public Builder journeyDataModule(JourneyDataModule journeyDataModule) {
      this.journeyDataModule = Preconditions.checkNotNull(journeyDataModule);
      return this;
    }

    /**
     * A default JourneyDataModule is made when none was set, while a missing coreComponent makes
     * checkBuilderRequirement throw IllegalStateException.
     */
    public JourneyComponent build() {
      if (journeyDataModule == null) {
        this.journeyDataModule = new JourneyDataModule();
      }
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerJourneyComponent(journeyDataModule, coreComponent);
    }
  }
}
