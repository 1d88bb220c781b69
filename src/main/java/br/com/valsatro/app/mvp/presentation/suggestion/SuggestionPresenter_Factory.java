/*
 * Builds SuggestionPresenter objects from six providers: an error mapper, the view, a view model
 * mapper, the repository and two executors. get asks each provider once, in that order, and passes
 * the values to newInstance, which calls the presenter constructor. The factory keeps no state
 * beyond the providers and builds a new presenter on every get. The suggestion component wraps it
 * in DoubleCheck so that one presenter is kept per component.
 */
package br.com.valsatro.app.mvp.presentation.suggestion;

import br.com.valsatro.app.mvp.data.repository.SuggestionRepository;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SuggestionPresenter_Factory implements Factory<SuggestionPresenter> {
  private final Provider<SuggestionErrorViewModelMapper> errorMapperProvider;

  private final Provider<SuggestionView> viewProvider;

  private final Provider<SuggestionViewModelMapper> mapperProvider;

  private final Provider<SuggestionRepository> repositoryProvider;

  private final Provider<ThreadExecutor> subscriberOnProvider;

  private final Provider<PostThreadExecutor> observerOnProvider;

  public SuggestionPresenter_Factory(Provider<SuggestionErrorViewModelMapper> errorMapperProvider,
      Provider<SuggestionView> viewProvider,
      Provider<SuggestionViewModelMapper> mapperProvider,
      Provider<SuggestionRepository> repositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    this.errorMapperProvider = errorMapperProvider;
    this.viewProvider = viewProvider;
    this.mapperProvider = mapperProvider;
    this.repositoryProvider = repositoryProvider;
    this.subscriberOnProvider = subscriberOnProvider;
    this.observerOnProvider = observerOnProvider;
  }

  @Override
  public SuggestionPresenter get() {
    // Every get also runs the providers' own work. With the unwrapped mapper providers that the
    // suggestion component passes, each presenter build creates fresh error and view model
    // mappers, while the view comes from a memoized provider.
    return newInstance(errorMapperProvider.get(), viewProvider.get(), mapperProvider.get(), repositoryProvider.get(), subscriberOnProvider.get(), observerOnProvider.get());
  }

  public static SuggestionPresenter_Factory create(Provider<SuggestionErrorViewModelMapper> errorMapperProvider,
      Provider<SuggestionView> viewProvider,
      Provider<SuggestionViewModelMapper> mapperProvider,
      Provider<SuggestionRepository> repositoryProvider,
      Provider<ThreadExecutor> subscriberOnProvider,
      Provider<PostThreadExecutor> observerOnProvider) {
    return new SuggestionPresenter_Factory(errorMapperProvider, viewProvider, mapperProvider, repositoryProvider, subscriberOnProvider, observerOnProvider);
  }

  // The parameters named subscriberOn and observerOn receive the ThreadExecutor and the
  // PostThreadExecutor. Keep this order in step with the constructor, since both are passed
  // positionally.
  public static SuggestionPresenter newInstance(SuggestionErrorViewModelMapper errorMapper, SuggestionView view,
      SuggestionViewModelMapper viewModelMapper,
      SuggestionRepository repository, ThreadExecutor subscriberOn, PostThreadExecutor observerOn) {
    return new SuggestionPresenter(errorMapper, view, viewModelMapper, repository, subscriberOn, observerOn);
  }
}
