/*
 * Builds DiaryPresenter objects for Dagger. The factory keeps four providers and, on each get
 * call, takes one value from each and passes them in a fixed order to the presenter constructor.
 * The static create method wraps the providers into a factory. newInstance skips providers and
 * takes ready values, so a caller that already holds the dependencies can build a presenter
 * directly.
 */
package br.com.valsatro.app.mvp.diary.presenter;

import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.diary.view.DiaryView;
import br.com.valsatro.app.mvp.dietplan.repository.DiaryRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class DiaryPresenter_Factory implements Factory<DiaryPresenter> {
  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  private final Provider<DiaryView> viewProvider;

  private final Provider<DiaryRepository> diaryRepositoryProvider;

  public DiaryPresenter_Factory(Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider, Provider<DiaryView> viewProvider,
      Provider<DiaryRepository> diaryRepositoryProvider) {
    // Providers are stored as given, without null checks, so a null provider only fails once get
    // runs.
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
    this.viewProvider = viewProvider;
    this.diaryRepositoryProvider = diaryRepositoryProvider;
  }

  @Override
  public DiaryPresenter get() {
    // Each call asks every provider again and always builds a new presenter; whether the four
    // dependencies are shared or new depends on the providers passed in, because the factory
    // caches nothing.
    return newInstance(subscriberOnProvider.get(), observerOnProvider.get(), viewProvider.get(), diaryRepositoryProvider.get());
  }

  public static DiaryPresenter_Factory create(Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider, Provider<DiaryView> viewProvider,
      Provider<DiaryRepository> diaryRepositoryProvider) {
    return new DiaryPresenter_Factory(subscriberOnProvider, observerOnProvider, viewProvider, diaryRepositoryProvider);
  }

  public static DiaryPresenter newInstance(ThreadExecutor subscriberOn,
      PostThreadExecutor observerOn, DiaryView view, DiaryRepository diaryRepository) {
    return new DiaryPresenter(subscriberOn, observerOn, view, diaryRepository);
  }
}
