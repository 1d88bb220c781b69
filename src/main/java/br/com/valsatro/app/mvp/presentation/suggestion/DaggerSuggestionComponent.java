/*
 * Wires the suggestion screen's object graph and injects its presenter into a SuggestionFragment.
 * build checks that both a SuggestionModule and an ApplicationComponent were set, and then
 * initialize links the providers. The module supplies the activity Context and the SuggestionView,
 * and the application component supplies the application Context and both executors. Mapper, data
 * source and repository factories are chained from these into the presenter factory. inject only
 * reads the finished presenter provider. The activity Context and the presenter are held once per
 * component instance, and the other providers build new objects whenever asked.
 */
package br.com.valsatro.app.mvp.presentation.suggestion;

import android.content.Context;

import br.com.valsatro.app.mvp.data.database.OrmanDataBaseDataSource;
import br.com.valsatro.app.mvp.data.database.OrmanDataBaseDataSource_Factory;
import br.com.valsatro.app.mvp.data.network.api.SuggestionApi_Factory;
import br.com.valsatro.app.mvp.data.repository.SuggestionRepository;
import br.com.valsatro.app.mvp.data.repository.SuggestionRepository_Factory;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.di.component.ApplicationComponent;
import br.com.valsatro.app.mvp.presentation.common.ui.SceneModule_ProvideActivityContextFactory;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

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
public final class DaggerSuggestionComponent implements SuggestionComponent {
  private final DaggerSuggestionComponent suggestionComponent = this;

  // Wrapped in DoubleCheck, so the module is asked for the activity Context once per component,
  // and every mapper and the data source below get that same object.
  private Provider<Context> provideActivityContextProvider;

  private Provider<SuggestionErrorViewModelMapper> suggestionErrorViewModelMapperProvider;

  private Provider<TotalNutritionalInfoViewModelMapper> totalNutritionalInfoViewModelMapperProvider;

  private Provider<SuggestionMealViewModelMapper> suggestionMealViewModelMapperProvider;

  private Provider<SuggestionFoodViewModelMapper> suggestionFoodViewModelMapperProvider;

  private Provider<SuggestionCardViewModelMapper> suggestionCardViewModelMapperProvider;

  private Provider<TotalCarbsInfoViewModelMapper> totalCarbsInfoViewModelMapperProvider;

  private Provider<SuggestionViewModelMapper> suggestionViewModelMapperProvider;

  private Provider<OrmanDataBaseDataSource> ormanDataBaseDataSourceProvider;

  // The application Context is read from the parent component on each get. Only the repository
  // uses it, while the data source gets the activity Context.
  private Provider<Context> contextProvider;

  private Provider<SuggestionRepository> suggestionRepositoryProvider;

  private Provider<ThreadExecutor> threadExecutorProvider;

  private Provider<PostThreadExecutor> postThreadExecutorProvider;

  // Memoized: the first get builds the presenter with its whole dependency chain, and later gets
  // return that same presenter.
  private Provider<SuggestionPresenter> suggestionPresenterProvider;

  private Provider<SuggestionView> provideSuggestionView$valsaTro_valsatroReleaseProvider;

  // Each create call captures the provider field's value at the moment it runs, so a provider must
  // be assigned before any step that passes it on. For example, moving the card mapper assignment
  // below the view model mapper step would hand null to SuggestionViewModelMapper_Factory.
  private void initialize(final SuggestionModule suggestionModuleParam,
      final ApplicationComponent applicationComponentParam) {
    this.provideActivityContextProvider = DoubleCheck.provider(SceneModule_ProvideActivityContextFactory.create(suggestionModuleParam));
    this.suggestionErrorViewModelMapperProvider = SuggestionErrorViewModelMapper_Factory.create(provideActivityContextProvider);
    this.provideSuggestionView$valsaTro_valsatroReleaseProvider = DoubleCheck.provider(SuggestionModule_ProvideSuggestionView$valsaTro_valsatroReleaseFactory.create(suggestionModuleParam));
    this.totalNutritionalInfoViewModelMapperProvider = TotalNutritionalInfoViewModelMapper_Factory.create(provideActivityContextProvider);
    this.suggestionMealViewModelMapperProvider = SuggestionMealViewModelMapper_Factory.create(provideActivityContextProvider);
    this.suggestionFoodViewModelMapperProvider = SuggestionFoodViewModelMapper_Factory.create(provideActivityContextProvider);
    // The card mapper factory is not wrapped, so each time it is asked it creates a card mapper
    // plus new total-nutrition, meal and food mappers.
    this.suggestionCardViewModelMapperProvider = SuggestionCardViewModelMapper_Factory.create(provideActivityContextProvider, totalNutritionalInfoViewModelMapperProvider, suggestionMealViewModelMapperProvider, suggestionFoodViewModelMapperProvider);
    this.totalCarbsInfoViewModelMapperProvider = TotalCarbsInfoViewModelMapper_Factory.create(provideActivityContextProvider);
    this.suggestionViewModelMapperProvider = SuggestionViewModelMapper_Factory.create(provideActivityContextProvider, suggestionCardViewModelMapperProvider, totalCarbsInfoViewModelMapperProvider);
    this.ormanDataBaseDataSourceProvider = OrmanDataBaseDataSource_Factory.create(provideActivityContextProvider);
    this.contextProvider = new ApplicationComponentContext(applicationComponentParam);
    this.suggestionRepositoryProvider = SuggestionRepository_Factory.create(SuggestionApi_Factory.create(), ormanDataBaseDataSourceProvider, contextProvider);
    // Both executor providers delegate to the parent component on every get rather than caching,
    // so the parent decides whether executors are shared.
    this.threadExecutorProvider = new ApplicationComponentThreadExecutor(applicationComponentParam);
    this.postThreadExecutorProvider = new ApplicationComponentPostThreadExecutor(applicationComponentParam);
    // The six providers go in the presenter constructor's argument order. Because of the
    // DoubleCheck wrapper, injecting two fragments from one component gives both the same
    // presenter.
    this.suggestionPresenterProvider = DoubleCheck.provider(SuggestionPresenter_Factory.create(suggestionErrorViewModelMapperProvider, provideSuggestionView$valsaTro_valsatroReleaseProvider, suggestionViewModelMapperProvider, suggestionRepositoryProvider, threadExecutorProvider, postThreadExecutorProvider));
  }

  @Override
  public void inject(SuggestionFragment fragment) {
    injectSuggestionFragment(fragment);
  }

  public static Builder builder() {
    return new Builder();
  }

  @CanIgnoreReturnValue
  private SuggestionFragment injectSuggestionFragment(SuggestionFragment instance) {
    // This get is what first builds the presenter, so a failure in the graph, such as a null from
    // the parent component, surfaces during inject and not during build.
    SuggestionFragment_MembersInjector.injectPresenter(instance, suggestionPresenterProvider.get());
    return instance;
  }

  // Private: instances come only from Builder.build, which has already checked both arguments.
  private DaggerSuggestionComponent(SuggestionModule suggestionModuleParam,
      ApplicationComponent applicationComponentParam) {

    initialize(suggestionModuleParam, applicationComponentParam);
  }

  public static final class Builder {
    private SuggestionModule suggestionModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder suggestionModule(SuggestionModule suggestionModule) {
      // checkNotNull throws NullPointerException at once on a null module rather than deferring
      // the failure to build.
      this.suggestionModule = Preconditions.checkNotNull(suggestionModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    public SuggestionComponent build() {
      // Throws IllegalStateException naming the missing class if either setter was never called.
      // The setters may be called in any order, and the last value wins.
      Preconditions.checkBuilderRequirement(suggestionModule, SuggestionModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerSuggestionComponent(suggestionModule, applicationComponent);
    }
  }

  // Adapts ApplicationComponent.context() to a Provider so the factories can take it like any
  // other dependency.
  private static final class ApplicationComponentContext implements Provider<Context> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentContext(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Context get() {
      // checkNotNullFromComponent throws NullPointerException if the parent component returns
      // null, so a missing Context fails at the first get.
      return Preconditions.checkNotNullFromComponent(applicationComponent.context());
    }
  }

  private static final class ApplicationComponentThreadExecutor implements Provider<ThreadExecutor> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentThreadExecutor(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public ThreadExecutor get() {
      // Same null check as the Context adapter. The executor is fetched anew from the parent
      // component on each call.
      return Preconditions.checkNotNullFromComponent(applicationComponent.threadExecutor());
    }
  }

  private static final class ApplicationComponentPostThreadExecutor implements Provider<PostThreadExecutor> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentPostThreadExecutor(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PostThreadExecutor get() {
      return Preconditions.checkNotNullFromComponent(applicationComponent.postThreadExecutor());
    }
  }
}
