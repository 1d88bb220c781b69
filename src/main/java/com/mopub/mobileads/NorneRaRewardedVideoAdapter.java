/*
 * Adapts a RewardedAd to the CustomEventRewardedVideo contract. checkAndInitializeSdk runs the
 * setup helper, then loadWithSdkInitialized builds a fresh RewardedAd, attaches a listener and
 * starts a load, and hasVideoAvailable and showVideo act on that same instance. Ad events come
 * back through the listener as static calls on MoPubRewardedVideoManager, keyed by this class and
 * the empty network id. The rewardedAd field is the only state and is replaced on each load.
 */
package com.mopub.mobileads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.rewarded.RewardedAd;
import com.nornera.android.ads.rewarded.RewardedAdListener;
import com.nornera.android.mediation.mopub.MoPubUtils;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.Map;

/**
 * Routes RewardedAd callbacks to MoPubRewardedVideoManager. Every report passes "" as the id, the
 * same value getAdNetworkId() returns.
 */
public class NorneRaRewardedVideoAdapter extends CustomEventRewardedVideo
{
    /**
     * Null until loadWithSdkInitialized first runs.
     */
    private RewardedAd rewardedAd;

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener()
    {
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId()
    {
        return "";
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> map,
        @NonNull Map<String, String> extras) throws Exception
    {
        MoPubUtils.setupNorneRa(activity, extras);
        // Always reports success; if the setup helper throws, the exception leaves this method
        // through its throws clause instead.
        return true;
    }

    @Override
    protected void onInvalidate()
    {
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> map,
        @NonNull Map<String, String> extras) throws Exception
    {
        // Each load replaces the previous RewardedAd; hasVideoAvailable() and showVideo() always act on the latest one.
        rewardedAd = new RewardedAd(activity);
        rewardedAd.setRewardedAdListener(new RewardedAdListener()
        {
            @Override
            public void onAdClosed(RewardedAd ad)
            {
                MoPubRewardedVideoManager.onRewardedVideoClosed(NorneRaRewardedVideoAdapter.class, "");
            }

            @Override
            public void onAdError(RewardedAd ad, AdError e)
            {
                // Only INTERNAL_ERROR is reported as a playback error; every other code is
                // reported as a load failure. Both paths convert the code with the same helper.
                if(e == AdError.INTERNAL_ERROR)
                {
                    MoPubRewardedVideoManager.onRewardedVideoPlaybackError(NorneRaRewardedVideoAdapter.class, "",
                            MoPubUtils.convertAdErrorToMoPubError(e));
                }
                else
                {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(NorneRaRewardedVideoAdapter.class, "",
                            MoPubUtils.convertAdErrorToMoPubError(e));
                }
            }

            @Override
            public void onAdLeftApplication(RewardedAd ad)
            {
                // Leaving the application is what gets reported as a click.
                MoPubRewardedVideoManager.onRewardedVideoClicked(NorneRaRewardedVideoAdapter.class, "");
            }

            @Override
            public void onAdOpened(RewardedAd ad)
            {
                MoPubRewardedVideoManager.onRewardedVideoStarted(NorneRaRewardedVideoAdapter.class, "");
            }

            @Override
            public void onAdReady(RewardedAd ad)
            {
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(NorneRaRewardedVideoAdapter.class, "");
            }

            @Override
            public void onRewarded(RewardedAd ad, Reward reward)
            {
                // The reward's item and amount go straight into a successful MoPubReward, so
                // completion is reported only when the ad grants a reward.
                MoPubRewardedVideoManager.onRewardedVideoCompleted(NorneRaRewardedVideoAdapter.class, "",
                        MoPubReward.success(reward.getItem(), reward.getAmount()));
            }
        });
        // The same ad unit string feeds both the request builder and loadAd.
        String adUnit = MoPubUtils.getAdUnit(extras);
        rewardedAd.loadAd(adUnit, MoPubUtils.createAdRequest(activity, adUnit));
    }

    @Override
    protected boolean hasVideoAvailable()
    {
        // rewardedAd is assigned only in loadWithSdkInitialized(...), so that method must have run
        // before this.
        return rewardedAd.isLoaded();
    }

    @Override
    protected void showVideo()
    {
        // Calls show() without checking isLoaded(); that check lives in hasVideoAvailable().
        rewardedAd.show();
    }
}
