/* Stand-in for the NorneRa ad SDK's RewardedAd (the SDK is not served here): a load contacts nothing and
   reports AdError.NO_FILL to the listener on the main thread; no ad is ever loaded. */
package com.nornera.android.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;

public class RewardedAd
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedAdListener listener;

    public RewardedAd(Context context)
    {
    }

    public void setRewardedAdListener(RewardedAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(String adUnit, AdRequest adRequest)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onAdError(RewardedAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded()
    {
        return false;
    }

    public void show()
    {
        // Nothing is ever loaded, so there is nothing to show.
    }
}
