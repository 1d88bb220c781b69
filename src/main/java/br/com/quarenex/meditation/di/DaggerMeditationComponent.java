/*
 * Builds the meditation feature's object graph and fills the view-model factory fields of two
 * fragments and one activity. A Builder collects a required CoreComponent and an optional
 * MeditationModule. build() passes them to the constructor, which wires the providers once in
 * initialize: the core Context feeds MeditationAPI, both feed MeditationRepositoryImpl, and the
 * module maps that to a MeditationRepository cached for the component's lifetime. Each inject call
 * then creates a new ViewModelFactoryMeditation around that one cached repository.
 */
package br.com.quarenex.meditation.di;

import android.content.Context;

import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.meditation.ui.MeditationDetailsFragment;
import br.com.quarenex.meditation.ui.MeditationDetailsFragment_MembersInjector;
import br.com.quarenex.meditation.ui.MeditationStreamingActivity;
import br.com.quarenex.meditation.ui.MeditationStreamingActivity_MembersInjector;
import br.com.quarenex.meditation.ui.MeditationsDiscoveryFragment;
import br.com.quarenex.meditation.ui.MeditationsDiscoveryFragment_MembersInjector;
import br.com.quarenex.meditation.view_model.ViewModelFactoryMeditation;
import br.com.quarenex.meditation_data.MeditationRepository;
import br.com.quarenex.meditation_data.MeditationRepositoryImpl;
import br.com.quarenex.meditation_data.MeditationRepositoryImpl_Factory;
import br.com.quarenex.meditation_data.api.MeditationAPI;
import br.com.quarenex.meditation_data.api.MeditationAPI_Factory;
import br.com.quarenex.meditation_data.di.MeditationModule;
import br.com.quarenex.meditation_data.di.MeditationModule_ProvideDiaryRepositoryFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerMeditationComponent implements MeditationComponent {
  // Assigned once by initialize during construction; every later lookup goes through these
  // providers.
  private Provider<Context> getContextProvider;

  private Provider<MeditationAPI> meditationAPIProvider;

  private Provider<MeditationRepositoryImpl> meditationRepositoryImplProvider;

  private Provider<MeditationRepository> provideDiaryRepositoryProvider;

  private final DaggerMeditationComponent meditationComponent = this;

  private DaggerMeditationComponent(MeditationModule meditationModuleParam,
      CoreComponent coreComponentParam) {
    initialize(meditationModuleParam, coreComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final MeditationModule meditationModuleParam,
      final CoreComponent coreComponentParam) {
    // The Context is fetched from the CoreComponent on each get(), and the wrapper makes a null
    // result fail at once.
    this.getContextProvider = new br_com_quarenex_core_di_CoreComponent_getContext(coreComponentParam);
    this.meditationAPIProvider = MeditationAPI_Factory.create(getContextProvider);
    // These assignments run in dependency order because each create call captures the provider
    // fields as they stand at that moment; moving a line above its inputs would hand the factory a
    // null provider.
    this.meditationRepositoryImplProvider = MeditationRepositoryImpl_Factory.create(meditationAPIProvider, getContextProvider);
    // DoubleCheck memoizes the module's result, so the first get() builds one repository (with one
    // API and one implementation), and every later get() across all injected screens returns that
    // same instance.
    this.provideDiaryRepositoryProvider = DoubleCheck.provider(MeditationModule_ProvideDiaryRepositoryFactory.create(meditationModuleParam, meditationRepositoryImplProvider));
  }

  @Override
  public void inject(MeditationsDiscoveryFragment meditationsDiscoveryFragment) {
    injectMeditationsDiscoveryFragment(meditationsDiscoveryFragment);
  }

  @Override
  public void inject(MeditationDetailsFragment meditationDetailsFragment) {
    injectMeditationDetailsFragment(meditationDetailsFragment);
  }

  @Override
  public void inject(MeditationStreamingActivity meditationStreamingActivity) {
    injectMeditationStreamingActivity(meditationStreamingActivity);
  }

  private MeditationsDiscoveryFragment injectMeditationsDiscoveryFragment(
      MeditationsDiscoveryFragment instance) {
    MeditationsDiscoveryFragment_MembersInjector.injectFactory(instance, viewModelFactoryMeditation());
    return instance;
  }

  private MeditationDetailsFragment injectMeditationDetailsFragment(
      MeditationDetailsFragment instance) {
    MeditationDetailsFragment_MembersInjector.injectFactory(instance, viewModelFactoryMeditation());
    return instance;
  }

  private MeditationStreamingActivity injectMeditationStreamingActivity(
      MeditationStreamingActivity instance) {
    MeditationStreamingActivity_MembersInjector.injectVmFactory(instance, viewModelFactoryMeditation());
    return instance;
  }

  // Not cached: each injection gets its own factory object, though all of them share the
  // repository from the double-checked provider.
  private ViewModelFactoryMeditation viewModelFactoryMeditation() {
    return new ViewModelFactoryMeditation(provideDiaryRepositoryProvider.get());
  }

  // Adapts CoreComponent.getContext() into a Provider so the generated factories can depend on it;
  // the call is made lazily at each get().
  private static final class br_com_quarenex_core_di_CoreComponent_getContext implements Provider<Context> {
    private final CoreComponent coreComponent;

    br_com_quarenex_core_di_CoreComponent_getContext(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.getContext());
    }
  }

  public static final class Builder {
    private MeditationModule meditationModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder meditationModule(MeditationModule meditationModule) {
      this.meditationModule = Preconditions.checkNotNull(meditationModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    /**
     * A missing module is replaced with a default one, but a missing CoreComponent makes
     * checkBuilderRequirement throw IllegalStateException.
     */
    public MeditationComponent build() {
      if (meditationModule == null) {
        this.meditationModule = new MeditationModule();
      }
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerMeditationComponent(meditationModule, coreComponent);
    }
  }
}
