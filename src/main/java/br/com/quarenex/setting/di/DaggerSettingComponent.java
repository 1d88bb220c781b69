/*
 * Dagger component that fills a SettingFragment's adapter and view-model factory. It is built
 * through Builder, which requires a CoreComponent and takes an optional SettingDataModule. inject
 * builds the whole chain fresh on each call: the Context from the core component, SettingAPI and
 * SettingRepositoryImpl on that Context, the repository passed through the module, and a new
 * SettingViewModelFactory. Nothing is cached, so each injection gets its own adapter, API and
 * repository.
 */
package br.com.quarenex.setting.di;

import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.setting.ui.SettingCategoryAdapter;
import br.com.quarenex.setting.ui.SettingFragment;
import br.com.quarenex.setting.ui.SettingFragment_MembersInjector;
import br.com.quarenex.setting.view_model.SettingViewModelFactory;
import br.com.quarenex.setting_data.SettingRepositoryImpl;
import br.com.quarenex.setting_data.api.SettingAPI;
import br.com.quarenex.setting_data.di.SettingDataModule;
import br.com.quarenex.setting_data.di.SettingDataModule_ProvideSettingRepositoryFactory;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerSettingComponent implements SettingComponent {
  private final SettingDataModule settingDataModule;

  private final CoreComponent coreComponent;

  private DaggerSettingComponent(SettingDataModule settingDataModuleParam,
      CoreComponent coreComponentParam) {
    this.settingDataModule = settingDataModuleParam;
    this.coreComponent = coreComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private SettingViewModelFactory settingViewModelFactory() {
    // Fails here, with a message naming the component method, if the core component returns a null
    // Context.
    Context context = Preconditions.checkNotNullFromComponent(coreComponent.getContext());
    // The API and the repository share one Context. The module's provider returns the repository
    // it is given, so it adds no scope.
    return new SettingViewModelFactory(SettingDataModule_ProvideSettingRepositoryFactory.provideSettingRepository(
        settingDataModule, new SettingRepositoryImpl(context, new SettingAPI(context))));
  }

  @Override
  public void inject(SettingFragment settingFragment) {
    // A new adapter on every injection, held only by the fragment it is set on.
    SettingFragment_MembersInjector.injectAdapter(settingFragment, new SettingCategoryAdapter());
    SettingFragment_MembersInjector.injectVmFactory(settingFragment, settingViewModelFactory());
  }

  public static final class Builder {
    private SettingDataModule settingDataModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder settingDataModule(SettingDataModule settingDataModule) {
      this.settingDataModule = Preconditions.checkNotNull(settingDataModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public SettingComponent build() {
      // A missing module is replaced by a default instance, since SettingDataModule takes no
      // arguments and holds no state.
      if (settingDataModule == null) {
        this.settingDataModule = new SettingDataModule();
      }
      // CoreComponent, by contrast, is required: build throws IllegalStateException naming it if
      // coreComponent was never called.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerSettingComponent(settingDataModule, coreComponent);
    }
  }
}
