/* Stand-in for the NorneRa ad SDK's AdError (the SDK is not served here): the error kinds the app reports. */
package com.nornera.android.ads;

public enum AdError
{
    NO_FILL,
    INTERNAL_ERROR,
    INVALID_RESOURCE;

    /**
     * Every failure the stand-ins raise is one that reaches no ad, so all of them count as no fill.
     */
    public static AdError fromThrowable(Throwable throwable)
    {
        return NO_FILL;
    }
}
