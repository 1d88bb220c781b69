/*
 * Sets up MoPub ads for the app. It builds a keyword string from the user's profile and locale for
 * ad targeting, keeps one shared leaderboard banner and one shared square ad in static fields, and
 * moves those views into whichever layout the current screen passes in. Each method that loads an
 * ad checks showAds first, so subscribers see no ads unless a resource flag forces them. Instances
 * made through createInstance add interstitial loading, native request parameters and listeners
 * for banners the caller owns, while the static banner methods need no instance.
 */
package br.com.valsatro.app.banner;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.diary.ManagerLocationActivity;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.Gender;
import br.com.valsatro.app.model.consts.GeneralGoal;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.TNUtil;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.RequestParameters;

public class BannerManager {


    public static final String TAG_BANNER = "TN-Banner";
    public static final String TAG_INTERSTITIAL = "TN-Interstitial";
    private Context context;

    private Profile profile;

    /**
     * Static, so one banner and one square outlive a screen and are reused instead of reloaded.
     * The listeners read these fields, not their own parameter.
     */
    private static MoPubView adView, adViewSquare;

    private BannerManager(Context context) {
        // When coarse-location permission is granted, MoPub is told to send a truncated location
        // with 4 decimal places. Without that permission the location settings are left as they
        // are.
        if (ManagerLocationActivity.checkPermissionCoarseLocation(context)) {
            MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
            MoPub.setLocationPrecision(4);
        }

        this.context = context;
        this.profile = Profile.getProfile();
    }

    public static BannerManager createInstance(Context context) {
        return new BannerManager(context);
    }

    /**
     * Builds comma-separated key:value pairs, each key read from a string resource, with no
     * trailing comma at the end. Gender is "f" only for Female and "m" otherwise, including null.
     * Gender and age each appear under two keys, and the birth year comes from
     * TNUtil.getYearFromAge. Language and country are added only when non-empty, with country in
     * lower case. For a 30-year-old woman the string starts with the m_gender text, then ":f,",
     * then the m_age text, then ":30,", and so on.
     */
    public static String createKeywords() {
        StringBuilder b = new StringBuilder();
        Profile profile = Profile.getProfile();
        Context c = ValsaTroApplication.context;
        b.append(c.getString(R.string.m_gender));
        b.append(":");
        b.append(profile.gender == Gender.Female ? "f" : "m");
        b.append(",");
        b.append(c.getString(R.string.m_age));
        b.append(":");
        b.append(profile.getAge());
        b.append(",");
        b.append(c.getString(R.string.sexo));
        b.append(":");
        b.append(profile.gender == Gender.Female ? "f" : "m");
        b.append(",");
        b.append(c.getString(R.string.nascimento));
        b.append(":");
        b.append(TNUtil.INSTANCE.getYearFromAge(profile.getAge()));
        b.append(",");
        b.append(c.getString(R.string.idade));
        b.append(":");
        b.append(profile.getAge());
        b.append(",");

        // Falls back to melhorar_alimentacao when no goal is set or the goal is neither
        // GainMuscleMass nor LoseWeight.
        String goal = "melhorar_alimentacao";
        if (profile.generalGoal != null) {
            if (profile.generalGoal.equals(GeneralGoal.GainMuscleMass))
                goal = "ganhar_massa";
            if (profile.generalGoal.equals(GeneralGoal.LoseWeight))
                goal = "perder_peso";
        }
        b.append(c.getString(R.string.objetivo));
        b.append(":");
        b.append(goal);
        b.append(",");

        // A null activity level, or any level other than Moderate, Active or VeryActive, is
        // reported as sedentario.
        String activity = "sedentario";
        if (profile.activity != null) {
            if (profile.activity.equals(br.com.valsatro.app.model.consts.Activity.Moderate))
                activity = "moderado";
            if (profile.activity.equals(br.com.valsatro.app.model.consts.Activity.Active))
                activity = "ativo";
            if (profile.activity.equals(br.com.valsatro.app.model.consts.Activity.VeryActive))
                activity = "muito_ativo";
        }
        b.append(c.getString(R.string.atividade));
        b.append(":");
        b.append(activity);
        b.append(",");
        b.append(c.getString(R.string.locale));
        b.append(":");
        b.append(ValsaTroApplication.getLocale());
        b.append(",");

        if (ValsaTroApplication.getLanguage() != null &&
                !ValsaTroApplication.getLanguage().isEmpty()) {
            b.append(c.getString(R.string.language));
            b.append(":");
            b.append(ValsaTroApplication.getLanguage());
            b.append(",");
        }

        if (ValsaTroApplication.getCountry() != null &&
                !ValsaTroApplication.getCountry().isEmpty()) {
            b.append(c.getString(R.string.country));
            b.append(":");
            b.append(ValsaTroApplication.getCountry().toLowerCase());
            b.append(",");
        }

        b.append(c.getString(R.string.versao));
        b.append(":");
        b.append(3312);
        b.append(",");
        b.append(c.getString(R.string.planos));
        b.append(":");
        b.append("true");
        b.append(",");
        b.append(c.getString(R.string.treinos));
        b.append(":");
        b.append("true");

        Log.i(TAG_BANNER, b.toString());

        return b.toString();
    }

    /**
     * Inflates a fresh square view on each call and overwrites adViewSquare, starts its load with
     * the profile keywords and turns on auto-refresh. The listener shows the view when it loads
     * and hides it with GONE when it fails, so a failed ad takes no space.
     */
    public static void loadSquare() {
        if (!showAds()) return;
        LayoutInflater inflater = (LayoutInflater) ValsaTroApplication.context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so nothing is attached to a screen until mountSquare adds the ad
        // view to a layout.
        View v = inflater.inflate(R.layout.fragment_square, null, false);

        adViewSquare = (MoPubView) v.findViewById(R.id.adView);
        adViewSquare.setAdUnitId(ValsaTroApplication.context.getString(R.string.ad_unit_id_mopub_square));

        adViewSquare.setKeywords(createKeywords());

        adViewSquare.loadAd();

        adViewSquare.setAutorefreshEnabled(true);

        adViewSquare.setBannerAdListener(new MoPubView.BannerAdListener() {

            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                Log.d("TN-Debug", "Square loaded");
                if (adViewSquare != null)
                    adViewSquare.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                Log.d("TN-Debug", "Square load failed");
                if (adViewSquare != null)
                    adViewSquare.setVisibility(View.GONE);
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
            }
        });
    }

    /**
     * Creates and loads the leaderboard banner only on the first call. Later calls reuse the same
     * loaded view, so the ad is not requested again when the user changes screens. A null layout,
     * or a user who gets no ads, returns without touching anything.
     */
    public static void mountBanner(ViewGroup layout) {

        if (layout == null) return;

        if (!showAds()) return;
        if (adView == null) {
            LayoutInflater inflater = (LayoutInflater) ValsaTroApplication.context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.fragment_banner, null, false);
            adView = (MoPubView) v.findViewById(R.id.adView);

            adView.setAdUnitId(ValsaTroApplication.context.getString(R.string.ad_unit_id_mopub_leaderboard));

            adView.setKeywords(createKeywords());

            adView.loadAd();

            adView.setAutorefreshEnabled(true);

            adView.setBannerAdListener(new MoPubView.BannerAdListener() {

                @Override
                public void onBannerLoaded(MoPubView moPubView) {
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onBannerClicked(MoPubView moPubView) {
                }

                @Override
                public void onBannerExpanded(MoPubView moPubView) {
                }

                @Override
                public void onBannerCollapsed(MoPubView moPubView) {
                }
            });
        }
        // Android allows a view only one parent, so the shared banner must leave its inflated
        // layout or the previous screen before addView, which would otherwise throw
        // IllegalStateException. The cast requires that former parent to be a RelativeLayout.
        if (adView.getParent() != null) {
            ((RelativeLayout) adView.getParent()).removeView(adView);
        }
        layout.addView(adView);
    }

    public static void mountSquare(ViewGroup layout) {
        if (layout == null) return;

        if (!showAds()) return;

        if (adViewSquare == null) {
            loadSquare();
        }

        // loadSquare can return without creating a view, so this second check is needed before the
        // view is used.
        if (adViewSquare == null) return;

        // Same one-parent rule as in mountBanner, but here any ViewGroup type is accepted as the
        // former parent.
        if (adViewSquare.getParent() != null) {
            ((ViewGroup) adViewSquare.getParent()).removeView(adViewSquare);
        }
        layout.addView(adViewSquare);
    }

    private void setKeywordsAdView(MoPubView adView) {
        adView.setKeywords(createKeywords());
    }

    private void setKeywordsInterstitial(MoPubInterstitial interstitial) {
        interstitial.setKeywords(createKeywords());
    }

    /**
     * True when the always_show_ads resource is set, whatever the subscription. Otherwise true
     * only for users BillingManager does not report as subscribers.
     */
    public static boolean showAds() {
        return ValsaTroApplication.context.getResources().getBoolean(R.bool.always_show_ads) || !BillingManager.userIsSubscriber();
    }

    /**
     * Removes every child of the layout, not only the ad, which frees the shared ad views so the
     * next mount can add them elsewhere.
     */
    public static void unmount(ViewGroup mainLayout) {
        mainLayout.removeAllViews();
    }

    /**
     * Returns null when ads are off, so callers must check for null before showing. Otherwise the
     * interstitial starts loading with the profile keywords and is returned.
     */
    public MoPubInterstitial loadInterstitial(android.app.Activity activity) {
        if (!showAds()) return null;
        MoPubInterstitial interstitial = new MoPubInterstitial(activity, context.getString(R.string.ad_unit_id_mopub_interstitial));
        interstitial.setKeywords(createKeywords());
        interstitial.load();
        return interstitial;
    }

    /**
     * Request parameters for native ads, carrying the same keywords as the banners.
     */
    public RequestParameters makeRequest() {
        RequestParameters params = new RequestParameters.Builder().keywords(createKeywords()).build();
        return params;
    }

    /**
     * Only failures are logged, and the same interstitial is returned so the call can be chained.
     */
    public MoPubInterstitial setInterstitialListener(MoPubInterstitial interstitial) {
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode errorCode) {
                Log.e("TN-Banner", "banner error setInterstitialListener");
                Log.d("TN-Banner", errorCode.toString());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
            }
        });
        return interstitial;
    }

    /**
     * Keywords are always set, but the ad is requested only when showAds allows it. On success the
     * banner becomes visible, while a failure is only logged and leaves visibility as it was.
     */
    public MoPubView setRequestAdView(final MoPubView banner) {
        setKeywordsAdView(banner);
        if (showAds())
            banner.loadAd();

        banner.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                Log.e("TN-Banner", "banner loaded");
                banner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Log.e("TN-Banner", "banner " + banner.getTransitionName() + " error setRequestAdView -> " + banner.getAdUnitId());
                Log.e("TN-Banner", errorCode.toString());
            }

            @Override
            public void onBannerClicked(MoPubView banner) {

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });

        return banner;
    }
}
