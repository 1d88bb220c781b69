/*
 * Wires FastingHistoryActivity's presenter from a FastingHistoryModule and a parent
 * ApplicationComponent. The Builder collects both and rejects nulls or missing values. The
 * constructor stores the application component, then initialize wraps the module's view factory in
 * DoubleCheck. Each inject call builds a fresh FastingHistoryPresenter and writes it into the
 * activity. That presenter gets the cached view, a new FastingRepository and the two executors
 * read from the application component.
 */
package br.com.valsatro.app.fasting.di;

import br.com.valsatro.app.fasting.activity.FastingHistoryActivity;
import br.com.valsatro.app.fasting.activity.FastingHistoryActivity_MembersInjector;
import br.com.valsatro.app.fasting.presenter.FastingHistoryPresenter;
import br.com.valsatro.app.fasting.repository.FastingRepository;
import br.com.valsatro.app.fasting.view.FastingHistoryView;
import br.com.valsatro.app.mvp.di.component.ApplicationComponent;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerFastingComponent implements FastingComponent {
  private final DaggerFastingComponent fastingComponent = this;

  private Provider<FastingHistoryView> provideFastingHistoryView$valsaTro_valsatroReleaseProvider;

  private final ApplicationComponent applicationComponent;

  private DaggerFastingComponent(FastingHistoryModule fastingHistoryModuleParam,
      ApplicationComponent applicationComponentParam) {
    this.applicationComponent = applicationComponentParam;

    initialize(fastingHistoryModuleParam, applicationComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final FastingHistoryModule fastingHistoryModuleParam,
      final ApplicationComponent applicationComponentParam) {
    // DoubleCheck caches the first result, so the module's view method runs at most once and every
    // presenter this component builds shares that one FastingHistoryView.
    this.provideFastingHistoryView$valsaTro_valsatroReleaseProvider = DoubleCheck.provider(FastingHistoryModule_ProvideFastingHistoryView$valsaTro_valsatroReleaseFactory.create(fastingHistoryModuleParam));

  }

  @CanIgnoreReturnValue
  private FastingHistoryActivity injectFastingHistoryActivity(FastingHistoryActivity instance) {
    FastingHistoryActivity_MembersInjector.injectPresenter(instance, fastingHistoryPresenter());
    return instance;
  }

  private FastingHistoryPresenter fastingHistoryPresenter() {
    // Nothing here is cached, so each injection gets a new presenter and a new repository.
    // checkNotNullFromComponent throws if the application component returns null for either
    // executor, rather than handing null to the presenter.
    return new FastingHistoryPresenter(provideFastingHistoryView$valsaTro_valsatroReleaseProvider.get(), new FastingRepository(), Preconditions.checkNotNullFromComponent(applicationComponent.threadExecutor()), Preconditions.checkNotNullFromComponent(applicationComponent.postThreadExecutor()));
  }

  @Override
  public void inject(FastingHistoryActivity activity) {
    injectFastingHistoryActivity(activity);
  }

  public static final class Builder {
    private FastingHistoryModule fastingHistoryModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    public Builder fastingHistoryModule(FastingHistoryModule fastingHistoryModule) {
      // A null module fails here with NullPointerException instead of later at build().
      this.fastingHistoryModule = Preconditions.checkNotNull(fastingHistoryModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    /**
     * Both setters must have been called first; checkBuilderRequirement throws
     * IllegalStateException naming the missing class, so a half-configured component is never
     * constructed.
     */
    public FastingComponent build() {
      Preconditions.checkBuilderRequirement(fastingHistoryModule, FastingHistoryModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerFastingComponent(fastingHistoryModule, applicationComponent);
    }
  }
}
