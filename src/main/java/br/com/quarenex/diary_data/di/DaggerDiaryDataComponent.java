/*
 * Implements DiaryDataComponent as a chain of providers. A context provider reading from
 * CoreComponent feeds the DiaryAPI factory, both feed the DiaryRepositoryImpl factory, and
 * DiaryDataModule's binding exposes the result as DiaryRepository. The chain is assembled once in
 * the constructor, but nothing is built until getRepository calls get. No provider here is wrapped
 * in a caching one, and DiaryAPI_Factory makes a new API on each get.
 */
package br.com.quarenex.diary_data.di;

import android.content.Context;

import br.com.quarenex.core.di.CoreComponent;
import br.com.quarenex.diary_data.DiaryRepository;
import br.com.quarenex.diary_data.DiaryRepositoryImpl;
import br.com.quarenex.diary_data.DiaryRepositoryImpl_Factory;
import br.com.quarenex.diary_data.api.DiaryAPI;
import br.com.quarenex.diary_data.api.DiaryAPI_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerDiaryDataComponent implements DiaryDataComponent {
  private Provider<DiaryRepository> provideDiaryRepositoryProvider;

  private DaggerDiaryDataComponent(DiaryDataModule diaryDataModuleParam,
      CoreComponent coreComponentParam) {
    // Assembles the provider chain now, so getRepository only has to call get.
    initialize(diaryDataModuleParam, coreComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final DiaryDataModule diaryDataModuleParam,
      final CoreComponent coreComponentParam) {
    // The context is read from CoreComponent at each get, not captured here.
    Provider<Context> getContextProvider = new CoreComponentContextProvider(coreComponentParam);
    Provider<DiaryAPI> diaryAPIProvider = DiaryAPI_Factory.create(getContextProvider);
    Provider<DiaryRepositoryImpl> diaryRepositoryImplProvider = DiaryRepositoryImpl_Factory.create(getContextProvider, diaryAPIProvider);
    this.provideDiaryRepositoryProvider = DiaryDataModule_ProvideDiaryRepositoryFactory.create(diaryDataModuleParam, diaryRepositoryImplProvider);
  }

  @Override
  public DiaryRepository getRepository() {
    return provideDiaryRepositoryProvider.get();
  }

  private static final class CoreComponentContextProvider implements Provider<Context> {
    private final CoreComponent coreComponent;

    CoreComponentContextProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Context get() {
      // Throws NullPointerException if CoreComponent hands back a null context.
      return Preconditions.checkNotNullFromComponent(coreComponent.getContext());
    }
  }

  public static final class Builder {
    private DiaryDataModule diaryDataModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder diaryDataModule(DiaryDataModule diaryDataModule) {
      this.diaryDataModule = Preconditions.checkNotNull(diaryDataModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public DiaryDataComponent build() {
      // Without an explicit module, a new DiaryDataModule is used; DiaryDataInjector passes one
      // anyway.
      if (diaryDataModule == null) {
        this.diaryDataModule = new DiaryDataModule();
      }
      // coreComponent is required, so build throws IllegalStateException if it was never set.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerDiaryDataComponent(diaryDataModule, coreComponent);
    }
  }
}
