/* Stand-in for the NorneRa ad SDK's ad request (the SDK is not served here): what MoPubUtils.createAdRequest
   hands to RewardedAd.loadAd. It carries nothing, since no request is ever sent. */
package com.nornera.android.ads;

public class AdRequest
{
}
