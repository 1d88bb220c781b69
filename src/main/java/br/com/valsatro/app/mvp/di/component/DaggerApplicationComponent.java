/*
 * Dagger's implementation of ApplicationComponent. Builder takes the required ApplicationModule,
 * and every method then calls that module or constructs objects directly. The inject methods build
 * presenters through private helpers that wire repositories, APIs and the two executor holders,
 * then pass them to each activity's members injector.
 */
package br.com.valsatro.app.mvp.di.component;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.valsatro.app.activity.splash.SplashActivity;
import br.com.valsatro.app.activity.splash.SplashActivity_MembersInjector;
import br.com.valsatro.app.mvp.data.network.api.UpdateOfflineApi;
import br.com.valsatro.app.mvp.data.repository.PlgRepository;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.di.module.ApplicationModule;
import br.com.valsatro.app.mvp.presentation.referrer.ReferrerPresenter;
import br.com.valsatro.app.mvp.presentation.update_offline.UpdateOfflineActivity;
import br.com.valsatro.app.mvp.presentation.update_offline.UpdateOfflineActivity_MembersInjector;
import br.com.valsatro.app.mvp.presentation.update_offline.UpdateOfflinePresenter;
import br.com.valsatro.app.mvp.presentation.update_offline.UpdateOfflineRepository;
import br.com.valsatro.app.util.DynamicLinkManager.DynamicLinkAPI;
import br.com.valsatro.app.util.DynamicLinkManager.DynamicLinkManager;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

/**
 * Nothing is scoped: every provision asks the module again, and every injection builds its
 * presenter anew.
 */
@DaggerGenerated
public final class DaggerApplicationComponent implements ApplicationComponent {
  private final ApplicationModule applicationModule;

  /**
   * Private, so the only way in is builder().applicationModule(...).build().
   */
  private DaggerApplicationComponent(ApplicationModule applicationModuleParam) {
    this.applicationModule = applicationModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private UpdateOfflinePresenter updateOfflinePresenter() {
    return new UpdateOfflinePresenter(new UpdateOfflineRepository(Preconditions.checkNotNullFromProvides(applicationModule.provideApplicationContext()), new UpdateOfflineApi()), threadExecutor(), postThreadExecutor());
  }

  /**
   * PlgRepository has no fields of its own, so only the presenter and the executor holders differ
   * between injections.
   */
  private ReferrerPresenter referrerPresenter() {
    return new ReferrerPresenter(new PlgRepository(), threadExecutor(), postThreadExecutor());
  }

  @Override
  public ThreadExecutor threadExecutor() {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException here,
    // instead of at a later use.
    return Preconditions.checkNotNullFromProvides(applicationModule.provideThreadExecutor());
  }

  @Override
  public PostThreadExecutor postThreadExecutor() {
    return Preconditions.checkNotNullFromProvides(applicationModule.providePostThreadExecutor());
  }

  @Override
  public Context context() {
    // The unqualified Context binding. updateOfflinePresenter uses provideApplicationContext
    // instead, though both return the same Application.
    return Preconditions.checkNotNullFromProvides(applicationModule.provideContext());
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return Preconditions.checkNotNullFromProvides(applicationModule.provideSharedPreferences());
  }

  @Override
  public void inject(UpdateOfflineActivity activity) {
    injectUpdateOfflineActivity(activity);
  }

  @Override
  public void inject(SplashActivity activity) {
    injectSplashActivity(activity);
  }

  @CanIgnoreReturnValue
  private UpdateOfflineActivity injectUpdateOfflineActivity(UpdateOfflineActivity instance) {
    UpdateOfflineActivity_MembersInjector.injectPresenter(instance, updateOfflinePresenter());
    return instance;
  }

  @CanIgnoreReturnValue
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    // Splash injection sets two members: first a DynamicLinkManager around a new DynamicLinkAPI,
    // then a new ReferrerPresenter.
    SplashActivity_MembersInjector.injectDynamicLinkManager(instance, new DynamicLinkManager(new DynamicLinkAPI()));
    SplashActivity_MembersInjector.injectReferralPresenter(instance, referrerPresenter());
    return instance;
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // A null module fails here with a NullPointerException rather than at build.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public ApplicationComponent build() {
      // build throws IllegalStateException if applicationModule was never called.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      return new DaggerApplicationComponent(applicationModule);
    }
  }
}
