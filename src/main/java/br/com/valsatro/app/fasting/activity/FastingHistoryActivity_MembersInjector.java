/*
 * Fills the presenter field of a FastingHistoryActivity. injectMembers takes one presenter from
 * the stored Provider per call and passes it to the static injectPresenter, which writes the field
 * directly. A component that builds its own presenter can call injectPresenter without going
 * through a Provider.
 */
package br.com.valsatro.app.fasting.activity;

import br.com.valsatro.app.fasting.presenter.FastingHistoryPresenter;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class FastingHistoryActivity_MembersInjector implements MembersInjector<FastingHistoryActivity> {
  private final Provider<FastingHistoryPresenter> presenterProvider;

  public FastingHistoryActivity_MembersInjector(Provider<FastingHistoryPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FastingHistoryActivity> create(
      Provider<FastingHistoryPresenter> presenterProvider) {
    return new FastingHistoryActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FastingHistoryActivity instance) {
    // Each call asks the provider again, so whether repeated injections share one presenter
    // depends on how that provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("br.com.valsatro.app.fasting.activity.FastingHistoryActivity.presenter")
  public static void injectPresenter(FastingHistoryActivity instance,
      FastingHistoryPresenter presenter) {
    instance.presenter = presenter;
  }
}
