/*
 * Wires the object graph behind the food detail screen. The builder collects a FoodDetailModule
 * and an ApplicationComponent, the constructor runs initialize once to chain providers together,
 * and inject hands a FoodDetailFragment its presenter. Values owned by the parent
 * ApplicationComponent (executors, shared preferences, context) are reached through small adapter
 * providers that ask the parent on every get. The activity context, the view and the presenter are
 * wrapped in DoubleCheck, so each is built once per component. The other providers feed only the
 * presenter chain, so with the presenter cached they are walked at most once per component.
 */
package br.com.valsatro.app.mvp.presentation.food_detail;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.valsatro.app.mvp.data.database.DataBaseDataSource_Factory;
import br.com.valsatro.app.mvp.data.mapper.RealmEntityMapper;
import br.com.valsatro.app.mvp.data.mapper.RealmEntityMapper_Factory;
import br.com.valsatro.app.mvp.data.network.api.FoodSearchApi_Factory;
import br.com.valsatro.app.mvp.data.preferences.SessionPreferencesDataSource;
import br.com.valsatro.app.mvp.data.preferences.SessionPreferencesDataSource_Factory;
import br.com.valsatro.app.mvp.data.repository.FoodSearchRepository;
import br.com.valsatro.app.mvp.data.repository.FoodSearchRepository_Factory;
import br.com.valsatro.app.mvp.data.repository.UserRepository;
import br.com.valsatro.app.mvp.data.repository.UserRepository_Factory;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.di.component.ApplicationComponent;
import br.com.valsatro.app.mvp.presentation.common.mapper.ErrorViewModelMapper;
import br.com.valsatro.app.mvp.presentation.common.mapper.ErrorViewModelMapper_Factory;
import br.com.valsatro.app.mvp.presentation.common.ui.SceneModule_ProvideActivityContextFactory;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerFoodDetailComponent implements FoodDetailComponent {
  private final DaggerFoodDetailComponent foodDetailComponent = this;

  /**
   * Cached through DoubleCheck, so every mapper below that takes a Context receives the same
   * activity context instance.
   */
  private Provider<Context> provideActivityContextProvider;

  private Provider<ErrorViewModelMapper> errorViewModelMapperProvider;

  private Provider<ThreadExecutor> threadExecutorProvider;

  private Provider<PostThreadExecutor> postThreadExecutorProvider;

  private Provider<FoodDetailView> provideFoodDetailView$valsaTro_valsatroReleaseProvider;

  private Provider<MeasureViewModelMapper> measureViewModelMapperProvider;

  private Provider<FoodDetailViewModelMapper> foodDetailViewModelMapperProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<SessionPreferencesDataSource> sessionPreferencesDataSourceProvider;

  private Provider<Context> contextProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<RealmEntityMapper> realmEntityMapperProvider;

  private Provider<FoodSearchRepository> foodSearchRepositoryProvider;

  private Provider<FoodDetailPresenter> foodDetailPresenterProvider;

  private DaggerFoodDetailComponent(FoodDetailModule foodDetailModuleParam,
      ApplicationComponent applicationComponentParam) {
    // Every provider field is assigned here before any inject call can read
    // foodDetailPresenterProvider.
    initialize(foodDetailModuleParam, applicationComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final FoodDetailModule foodDetailModuleParam,
      final ApplicationComponent applicationComponentParam) {
    // Order matters: each factory captures the provider reference it is given at create time, so a
    // field must be assigned before a later line passes it on; moving a line above the one that
    // assigns its input would hand that factory a null provider.
    this.provideActivityContextProvider = DoubleCheck.provider(SceneModule_ProvideActivityContextFactory.create(foodDetailModuleParam));
    this.errorViewModelMapperProvider = ErrorViewModelMapper_Factory.create(provideActivityContextProvider);
    // These adapters do not call the parent component now; they defer to it on each get, so the
    // parent is only asked once the presenter is first built.
    this.threadExecutorProvider = new ThreadExecutorProvider(applicationComponentParam);
    this.postThreadExecutorProvider = new PostThreadExecutorProvider(applicationComponentParam);
    // Cached like the activity context, so the view is taken from the module once and reused.
    this.provideFoodDetailView$valsaTro_valsatroReleaseProvider = DoubleCheck.provider(FoodDetailModule_ProvideFoodDetailView$valsaTro_valsatroReleaseFactory.create(foodDetailModuleParam));
    this.measureViewModelMapperProvider = MeasureViewModelMapper_Factory.create(provideActivityContextProvider);
    this.foodDetailViewModelMapperProvider = FoodDetailViewModelMapper_Factory.create(provideActivityContextProvider, measureViewModelMapperProvider);
    this.sharedPreferencesProvider = new SharedPreferencesProvider(applicationComponentParam);
    this.sessionPreferencesDataSourceProvider = SessionPreferencesDataSource_Factory.create(sharedPreferencesProvider);
    this.contextProvider = new ContextProvider(applicationComponentParam);
    this.userRepositoryProvider = UserRepository_Factory.create(sessionPreferencesDataSourceProvider, contextProvider);
    this.realmEntityMapperProvider = RealmEntityMapper_Factory.create(provideActivityContextProvider);
    // FoodSearchApi and DataBaseDataSource come from argument-free factories created inline, so
    // this component keeps no field for them.
    this.foodSearchRepositoryProvider = FoodSearchRepository_Factory.create(FoodSearchApi_Factory.create(), DataBaseDataSource_Factory.create(), realmEntityMapperProvider, contextProvider);
    // DoubleCheck makes the presenter a per-component singleton: the first get builds it with all
    // seven dependencies, and later gets return that same object.
    this.foodDetailPresenterProvider = DoubleCheck.provider(FoodDetailPresenter_Factory.create(errorViewModelMapperProvider, threadExecutorProvider, postThreadExecutorProvider, provideFoodDetailView$valsaTro_valsatroReleaseProvider, foodDetailViewModelMapperProvider, userRepositoryProvider, foodSearchRepositoryProvider));
  }

  @CanIgnoreReturnValue
  private FoodDetailFragment injectFoodDetailFragment(FoodDetailFragment instance) {
    // The presenter is fetched, and built on first use, then set on the fragment; two fragments
    // injected through the same component receive the same presenter.
    FoodDetailFragment_MembersInjector.injectPresenter(instance, foodDetailPresenterProvider.get());
    return instance;
  }

  @Override
  public void inject(FoodDetailFragment foodDetailFragment) {
    injectFoodDetailFragment(foodDetailFragment);
  }

  /**
   * Fetches from the parent on every get; checkNotNullFromComponent throws if the parent returns
   * null, so a missing upstream value fails here rather than inside the presenter.
   */
  private static final class SharedPreferencesProvider implements Provider<SharedPreferences> {
    private final ApplicationComponent applicationComponent;

    SharedPreferencesProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public SharedPreferences get() {
      return Preconditions.checkNotNullFromComponent(applicationComponent.sharedPreferences());
    }
  }

  private static final class ContextProvider implements Provider<Context> {
    private final ApplicationComponent applicationComponent;

    ContextProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Context get() {
      // Unlike provideActivityContextProvider, this context comes from the parent component and is
      // not cached here.
      return Preconditions.checkNotNullFromComponent(applicationComponent.context());
    }
  }

  private static final class ThreadExecutorProvider implements Provider<ThreadExecutor> {
    private final ApplicationComponent applicationComponent;

    ThreadExecutorProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public ThreadExecutor get() {
      // The executor feeding the presenter's subscriberOn argument.
      return Preconditions.checkNotNullFromComponent(applicationComponent.threadExecutor());
    }
  }

  private static final class PostThreadExecutorProvider implements Provider<PostThreadExecutor> {
    private final ApplicationComponent applicationComponent;

    PostThreadExecutorProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PostThreadExecutor get() {
      // The executor feeding the presenter's observerOn argument.
      return Preconditions.checkNotNullFromComponent(applicationComponent.postThreadExecutor());
    }
  }

  /**
   * Both setters reject null at once and build rejects any unset input, so a component cannot
   * exist without a module and a parent component.
   */
  public static final class Builder {
    private FoodDetailModule foodDetailModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder foodDetailModule(FoodDetailModule foodDetailModule) {
      this.foodDetailModule = Preconditions.checkNotNull(foodDetailModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public FoodDetailComponent build() {
      // Checks run in this order, so when both inputs are missing the module is reported first.
      Preconditions.checkBuilderRequirement(foodDetailModule, FoodDetailModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerFoodDetailComponent(foodDetailModule, applicationComponent);
    }
  }
}
