/*
 * Builds the objects a food search screen needs and injects its presenter into a
 * FoodSearchFragment. The Builder collects a FoodSearchModule and an ApplicationComponent, and the
 * constructor passes both to initialize, which links a chain of Dagger providers. inject then
 * pulls the presenter from the end of that chain. The activity context, view and presenter are
 * cached once per component instance, while the application context and both executors are fetched
 * from ApplicationComponent on every request. The module's activity context feeds the mappers, and
 * the application context feeds the repository.
 */
package br.com.valsatro.app.mvp.presentation.food_search;

import android.content.Context;

import br.com.valsatro.app.mvp.data.database.DataBaseDataSource_Factory;
import br.com.valsatro.app.mvp.data.mapper.RealmEntityMapper;
import br.com.valsatro.app.mvp.data.mapper.RealmEntityMapper_Factory;
import br.com.valsatro.app.mvp.data.network.api.FoodSearchApi_Factory;
import br.com.valsatro.app.mvp.data.repository.FoodSearchRepository;
import br.com.valsatro.app.mvp.data.repository.FoodSearchRepository_Factory;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.di.component.ApplicationComponent;
import br.com.valsatro.app.mvp.presentation.common.mapper.ErrorViewModelMapper;
import br.com.valsatro.app.mvp.presentation.common.mapper.ErrorViewModelMapper_Factory;
import br.com.valsatro.app.mvp.presentation.common.ui.SceneModule_ProvideActivityContextFactory;
import br.com.valsatro.app.mvp.presentation.food_detail.MeasureViewModelMapper;
import br.com.valsatro.app.mvp.presentation.food_detail.MeasureViewModelMapper_Factory;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerFoodSearchComponent implements FoodSearchComponent {
  private final DaggerFoodSearchComponent foodSearchComponent = this;

  /**
   * Wrapped by DoubleCheck in initialize, so the module's activity context is obtained once and
   * the same object goes to every mapper built through this component.
   */
  private Provider<Context> provideActivityContextProvider;

  private Provider<RealmEntityMapper> realmEntityMapperProvider;

  private Provider<Context> contextProvider;

  private Provider<FoodSearchRepository> foodSearchRepositoryProvider;

  private Provider<MeasureViewModelMapper> measureViewModelMapperProvider;

  private Provider<FoodRealmViewModelMapper> foodRealmViewModelMapperProvider;

  private Provider<ErrorViewModelMapper> errorViewModelMapperProvider;

  private Provider<ThreadExecutor> threadExecutorProvider;

  private Provider<PostThreadExecutor> postThreadExecutorProvider;

  private Provider<FoodSearchView> foodSearchViewProvider;

  private Provider<FoodSearchPresenter> foodSearchPresenterProvider;

  private DaggerFoodSearchComponent(FoodSearchModule foodSearchModuleParam,
      ApplicationComponent applicationComponentParam) {

    // All providers are wired here, once, so a component returned by the Builder is ready for
    // inject with no further setup.
    initialize(foodSearchModuleParam, applicationComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns the provider fields in dependency order. Each factory's create keeps the provider
   * reference it is given, so a field still null at that moment would fail only later, on get. For
   * example, realmEntityMapperProvider needs provideActivityContextProvider first, and the
   * repository provider needs both realmEntityMapperProvider and contextProvider first.
   */
  private void initialize(final FoodSearchModule foodSearchModuleParam,
      final ApplicationComponent applicationComponentParam) {
    this.provideActivityContextProvider = DoubleCheck.provider(SceneModule_ProvideActivityContextFactory.create(foodSearchModuleParam));

    // Not wrapped in DoubleCheck, so this component does not cache the Realm mapper; each get is
    // passed straight to the factory.
    this.realmEntityMapperProvider = RealmEntityMapper_Factory.create(provideActivityContextProvider);

    this.contextProvider = new ApplicationContextProvider(applicationComponentParam);

    // The repository gets API and database sources that take no dependencies here, plus the Realm
    // mapper built on the activity context. It also gets the application context, not the activity
    // one.
    this.foodSearchRepositoryProvider = FoodSearchRepository_Factory.create(FoodSearchApi_Factory.create(), DataBaseDataSource_Factory.create(), realmEntityMapperProvider, contextProvider);

    this.measureViewModelMapperProvider = MeasureViewModelMapper_Factory.create(provideActivityContextProvider);

    // The search result mapper combines the cached activity context with a measure mapper, which
    // this component does not cache.
    this.foodRealmViewModelMapperProvider = FoodRealmViewModelMapper_Factory.create(provideActivityContextProvider, measureViewModelMapperProvider);

    this.errorViewModelMapperProvider = ErrorViewModelMapper_Factory.create(provideActivityContextProvider);

    this.threadExecutorProvider = new ApplicationThreadExecutorProvider(applicationComponentParam);

    this.postThreadExecutorProvider = new ApplicationPostThreadExecutorProvider(applicationComponentParam);

    // The view comes from the module given to the builder. It is cached, so the presenter receives
    // the same view instance for the component's lifetime.
    this.foodSearchViewProvider = DoubleCheck.provider(FoodSearchModule_ProvideFoodSearchView$valsaTro_valsatroReleaseFactory.create(foodSearchModuleParam));

    // DoubleCheck memoizes the presenter. The first get builds it by resolving the repository,
    // both mappers, both executors and the view, and later calls return that same object. Every
    // fragment injected through one component therefore shares one presenter.
    this.foodSearchPresenterProvider = DoubleCheck.provider(FoodSearchPresenter_Factory.create(foodSearchRepositoryProvider, foodRealmViewModelMapperProvider, errorViewModelMapperProvider, threadExecutorProvider, postThreadExecutorProvider, foodSearchViewProvider));
  }

  @CanIgnoreReturnValue
  private FoodSearchFragment injectFoodSearchFragment(FoodSearchFragment instance) {
    // On the first injection this get triggers construction of the whole presenter graph; later
    // injections only reuse the cached presenter.
    FoodSearchFragment_MembersInjector.injectPresenter(instance, foodSearchPresenterProvider.get());
    return instance;
  }

  @Override
  public void inject(FoodSearchFragment fragment) {
    injectFoodSearchFragment(fragment);
  }

  /**
   * Adapts ApplicationComponent.context() to a Provider without caching. Each get asks the
   * application component again and throws NullPointerException through checkNotNullFromComponent
   * if it returns null.
   */
  private static final class ApplicationContextProvider implements Provider<Context> {
    private final ApplicationComponent applicationComponent;

    ApplicationContextProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNullFromComponent(applicationComponent.context());
    }
  }

  /**
   * Same uncached adapter for the ThreadExecutor. A null from the application component raises
   * NullPointerException on get.
   */
  private static final class ApplicationThreadExecutorProvider implements Provider<ThreadExecutor> {
    private final ApplicationComponent applicationComponent;

    ApplicationThreadExecutorProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public ThreadExecutor get() {
      return Preconditions.checkNotNullFromComponent(applicationComponent.threadExecutor());
    }
  }

  /**
   * Same uncached adapter for the PostThreadExecutor, with the same null check on every get.
   */
  private static final class ApplicationPostThreadExecutorProvider implements Provider<PostThreadExecutor> {
    private final ApplicationComponent applicationComponent;

    ApplicationPostThreadExecutorProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PostThreadExecutor get() {
      return Preconditions.checkNotNullFromComponent(applicationComponent.postThreadExecutor());
    }
  }

  /**
   * Both setters reject null at once with NullPointerException, and calling a setter again
   * replaces the earlier value.
   */
  public static final class Builder {
    private FoodSearchModule foodSearchModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder foodSearchModule(FoodSearchModule foodSearchModule) {
      this.foodSearchModule = Preconditions.checkNotNull(foodSearchModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    /**
     * If the module or the application component was never set, build throws IllegalStateException
     * naming the missing class before any provider is created.
     */
    public FoodSearchComponent build() {
      Preconditions.checkBuilderRequirement(foodSearchModule, FoodSearchModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerFoodSearchComponent(foodSearchModule, applicationComponent);
    }
  }
}
