/*
 * Builds the objects a recipe detail screen needs and injects its presenter into a
 * RecipeDetailFragment. The Builder takes a RecipeDetailModule and an ApplicationComponent, and
 * initialize links the providers that inject later draws the presenter from. The activity context,
 * view and presenter are cached per component instance. The application context and both executors
 * are fetched from ApplicationComponent each time. The recipe result mapper is assembled from two
 * further mappers, each built on the module's activity context, while the repository uses the
 * application context.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail;

import android.content.Context;

import br.com.valsatro.app.mvp.data.network.api.RecipeApi_Factory;
import br.com.valsatro.app.mvp.data.repository.RecipeRepository;
import br.com.valsatro.app.mvp.data.repository.RecipeRepository_Factory;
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
public final class DaggerRecipeDetailComponent implements RecipeDetailComponent {
  private final DaggerRecipeDetailComponent recipeDetailComponent = this;

  /**
   * Cached through DoubleCheck, so all four mappers built here share one activity context object
   * from the module.
   */
  private Provider<Context> provideActivityContextProvider;

  private Provider<ErrorViewModelMapper> errorViewModelMapperProvider;

  private Provider<Context> contextProvider;

  private Provider<RecipeRepository> recipeRepositoryProvider;

  /**
   * Cached view taken from the module passed to the builder; the presenter always receives this
   * same instance.
   */
  private Provider<RecipeDetailView> provideRecipeDetailView$valsaTro_valsatroReleaseProvider;

  private Provider<RecipeDetailViewModelMapper> recipeDetailViewModelMapperProvider;

  private Provider<RecipeDetailContextViewModelMapper> recipeDetailContextViewModelMapperProvider;

  private Provider<RecipeDetailResultViewModelMapper> recipeDetailResultViewModelMapperProvider;

  private Provider<ThreadExecutor> threadExecutorProvider;

  private Provider<PostThreadExecutor> postThreadExecutorProvider;

  private Provider<RecipeDetailPresenter> recipeDetailPresenterProvider;

  private DaggerRecipeDetailComponent(RecipeDetailModule recipeDetailModuleParam,
      ApplicationComponent applicationComponentParam) {

    initialize(recipeDetailModuleParam, applicationComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are assigned so that every provider exists before a factory that depends on it is
   * created. Factories keep the references passed to create, so a field still null there would
   * fail only on a later get. recipeDetailResultViewModelMapperProvider needs both sub-mapper
   * providers set first, and the presenter provider comes last because it consumes six of the
   * others.
   */
  private void initialize(final RecipeDetailModule recipeDetailModuleParam,
      final ApplicationComponent applicationComponentParam) {
    this.provideActivityContextProvider = DoubleCheck.provider(SceneModule_ProvideActivityContextFactory.create(recipeDetailModuleParam));

    this.errorViewModelMapperProvider = ErrorViewModelMapper_Factory.create(provideActivityContextProvider);

    this.contextProvider = new ApplicationContextProvider(applicationComponentParam);

    // The repository gets a recipe API that takes no dependencies here, plus the application
    // context from ApplicationComponent.
    this.recipeRepositoryProvider = RecipeRepository_Factory.create(RecipeApi_Factory.create(), contextProvider);

    this.provideRecipeDetailView$valsaTro_valsatroReleaseProvider = DoubleCheck.provider(RecipeDetailModule_ProvideRecipeDetailView$valsaTro_valsatroReleaseFactory.create(recipeDetailModuleParam));

    this.recipeDetailViewModelMapperProvider = RecipeDetailViewModelMapper_Factory.create(provideActivityContextProvider);

    this.recipeDetailContextViewModelMapperProvider = RecipeDetailContextViewModelMapper_Factory.create(provideActivityContextProvider);

    // Not cached here: each get of the result mapper asks the two sub-mapper providers again, and
    // this component caches neither of them. Only the activity context they share is reused.
    this.recipeDetailResultViewModelMapperProvider = RecipeDetailResultViewModelMapper_Factory.create(provideActivityContextProvider, recipeDetailViewModelMapperProvider, recipeDetailContextViewModelMapperProvider);

    this.threadExecutorProvider = new ApplicationThreadExecutorProvider(applicationComponentParam);

    this.postThreadExecutorProvider = new ApplicationPostThreadExecutorProvider(applicationComponentParam);

    // The presenter is memoized, so every fragment injected through one component gets the same
    // instance. Its argument order is error mapper, repository, view, result mapper, then the two
    // executors, which differs from the food search presenter.
    this.recipeDetailPresenterProvider = DoubleCheck.provider(RecipeDetailPresenter_Factory.create(errorViewModelMapperProvider, recipeRepositoryProvider, provideRecipeDetailView$valsaTro_valsatroReleaseProvider, recipeDetailResultViewModelMapperProvider, threadExecutorProvider, postThreadExecutorProvider));
  }

  @CanIgnoreReturnValue
  private RecipeDetailFragment injectRecipeDetailFragment(RecipeDetailFragment instance) {
    // The first injection triggers construction of the full presenter graph; later ones reuse the
    // cached presenter.
    RecipeDetailFragment_MembersInjector.injectPresenter(instance, recipeDetailPresenterProvider.get());
    return instance;
  }

  @Override
  public void inject(RecipeDetailFragment fragment) {
    injectRecipeDetailFragment(fragment);
  }

  /**
   * Uncached adapter over ApplicationComponent.context(). A null return raises
   * NullPointerException on each get.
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
   * Uncached adapter for the ThreadExecutor with the same null check on each get.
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
   * Uncached adapter for the PostThreadExecutor with the same null check on each get.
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
   * Setters throw NullPointerException on a null argument, and a repeated call overwrites the
   * previous value.
   */
  public static final class Builder {
    private RecipeDetailModule recipeDetailModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder recipeDetailModule(RecipeDetailModule recipeDetailModule) {
      this.recipeDetailModule = Preconditions.checkNotNull(recipeDetailModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    /**
     * A missing module or application component makes build throw IllegalStateException before any
     * provider is wired.
     */
    public RecipeDetailComponent build() {
      Preconditions.checkBuilderRequirement(recipeDetailModule, RecipeDetailModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerRecipeDetailComponent(recipeDetailModule, applicationComponent);
    }
  }
}
