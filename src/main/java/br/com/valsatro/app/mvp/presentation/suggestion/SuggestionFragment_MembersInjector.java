/*
 * Assigns SuggestionFragment's presenter field from a SuggestionPresenter provider when
 * injectMembers runs. injectPresenter is the bare assignment and can be used without a provider.
 */
package br.com.valsatro.app.mvp.presentation.suggestion;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class SuggestionFragment_MembersInjector implements MembersInjector<SuggestionFragment> {
  private final Provider<SuggestionPresenter> presenterProvider;

  public SuggestionFragment_MembersInjector(Provider<SuggestionPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SuggestionFragment> create(
      Provider<SuggestionPresenter> presenterProvider) {
    return new SuggestionFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SuggestionFragment instance) {
    // The provider is asked once per injection, and injecting again replaces the field with its
    // next result.
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("br.com.valsatro.app.mvp.presentation.suggestion.SuggestionFragment.presenter")
  public static void injectPresenter(SuggestionFragment instance, SuggestionPresenter presenter) {
    instance.presenter = presenter;
  }
}
