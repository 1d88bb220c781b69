/* Stand-in for the NorneRa ad SDK's entry point (the SDK is not served here): init only logs, nothing is contacted. */
package com.nornera.android.ads;

import android.content.Context;

import com.nornera.android.core.log.DevLogger;

public final class NorneRa
{
    private NorneRa()
    {
    }

    public static void init(Context context, NorneRaOptions options)
    {
        if (options.isLogEnabled())
        {
            DevLogger.i("NorneRa stand-in initialised with ads key " + options.getAdsKey());
        }
    }

    public static final class Notification
    {
        private Notification()
        {
        }

        public static void setEnabled(Context context, boolean enabled)
        {
            // The stand-in shows no notifications, so there is nothing to switch.
        }
    }
}
