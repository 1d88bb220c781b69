/* Stand-in for the NorneRa SDK's MoPub mediation helpers (the SDK is not served here). */
package com.nornera.android.mediation.mopub;

import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.NorneRaOptions;

import java.util.Map;

public final class MoPubUtils
{
    /**
     * Server extras key of the NorneRa ad unit.
     */
    private static final String AD_UNIT_KEY = "ad_unit";

    private MoPubUtils()
    {
    }

    public static void setupNorneRa(Context context, Map<String, String> extras)
    {
        NorneRa.init(context, NorneRaOptions.getInstance(context));
    }

    public static String getAdUnit(Map<String, String> extras)
    {
        return extras.get(AD_UNIT_KEY);
    }

    public static AdRequest createAdRequest(Context context, String adUnit)
    {
        return new AdRequest();
    }

    public static MoPubErrorCode convertAdErrorToMoPubError(AdError error)
    {
        switch (error)
        {
            case NO_FILL:
                return MoPubErrorCode.NETWORK_NO_FILL;
            case INVALID_RESOURCE:
                return MoPubErrorCode.VIDEO_DOWNLOAD_ERROR;
            default:
                return MoPubErrorCode.INTERNAL_ERROR;
        }
    }
}
