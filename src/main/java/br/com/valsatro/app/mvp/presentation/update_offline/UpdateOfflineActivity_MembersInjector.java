/*
 * Dagger members injector that fills UpdateOfflineActivity's presenter field from a provider.
 * injectMembers asks the provider on every call, so whether the same presenter comes back depends
 * on that provider.
 */
package br.com.valsatro.app.mvp.presentation.update_offline;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class UpdateOfflineActivity_MembersInjector implements MembersInjector<UpdateOfflineActivity> {
  private final Provider<UpdateOfflinePresenter> presenterProvider;

  public UpdateOfflineActivity_MembersInjector(Provider<UpdateOfflinePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<UpdateOfflineActivity> create(
      Provider<UpdateOfflinePresenter> presenterProvider) {
    return new UpdateOfflineActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(UpdateOfflineActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * The annotation names the exact field this method writes.
   */
  @InjectedFieldSignature("br.com.valsatro.app.mvp.presentation.update_offline.UpdateOfflineActivity.presenter")
  public static void injectPresenter(UpdateOfflineActivity instance,
      UpdateOfflinePresenter presenter) {
    // A plain field write, so the field must be visible from this package. It replaces any
    // presenter set before.
    instance.presenter = presenter;
  }
}
