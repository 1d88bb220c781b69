/* Stand-in for the NorneRa ad SDK's RewardedAdListener (the SDK is not served here). */
package com.nornera.android.ads.rewarded;

import com.nornera.android.ads.AdError;

public interface RewardedAdListener
{
    void onAdReady(RewardedAd ad);

    void onAdError(RewardedAd ad, AdError error);

    void onAdOpened(RewardedAd ad);

    void onAdClosed(RewardedAd ad);

    void onAdLeftApplication(RewardedAd ad);

    void onRewarded(RewardedAd ad, Reward reward);
}
