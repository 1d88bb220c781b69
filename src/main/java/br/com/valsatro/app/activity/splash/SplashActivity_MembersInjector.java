/*
 * Fills the two injected fields of a SplashActivity from providers given at construction.
 * injectMembers asks each provider for a value when it runs, the DynamicLinkManager first and then
 * the ReferrerPresenter. Each static inject method sets one field and can be called on its own.
 * create builds the same injector as the constructor.
 */
package br.com.valsatro.app.activity.splash;

import br.com.valsatro.app.mvp.presentation.referrer.ReferrerPresenter;
import br.com.valsatro.app.util.DynamicLinkManager.DynamicLinkManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<DynamicLinkManager> dynamicLinkManagerProvider;

  private final Provider<ReferrerPresenter> referralPresenterProvider;

  public SplashActivity_MembersInjector(Provider<DynamicLinkManager> dynamicLinkManagerProvider,
      Provider<ReferrerPresenter> referralPresenterProvider) {
    this.dynamicLinkManagerProvider = dynamicLinkManagerProvider;
    this.referralPresenterProvider = referralPresenterProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<DynamicLinkManager> dynamicLinkManagerProvider,
      Provider<ReferrerPresenter> referralPresenterProvider) {
    return new SplashActivity_MembersInjector(dynamicLinkManagerProvider, referralPresenterProvider);
  }

  /**
   * The values come from the providers at each call, so whether two activities share an object
   * depends on the providers.
   */
  @Override
  public void injectMembers(SplashActivity instance) {
    injectDynamicLinkManager(instance, dynamicLinkManagerProvider.get());
    injectReferralPresenter(instance, referralPresenterProvider.get());
  }

  /**
   * The annotation names the field that this method sets.
   */
  @InjectedFieldSignature("br.com.valsatro.app.activity.splash.SplashActivity.dynamicLinkManager")
  public static void injectDynamicLinkManager(SplashActivity instance,
      DynamicLinkManager dynamicLinkManager) {
    instance.dynamicLinkManager = dynamicLinkManager;
  }

  @InjectedFieldSignature("br.com.valsatro.app.activity.splash.SplashActivity.referralPresenter")
  public static void injectReferralPresenter(SplashActivity instance,
      ReferrerPresenter referralPresenter) {
    instance.referralPresenter = referralPresenter;
  }
}
