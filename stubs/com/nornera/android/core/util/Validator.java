/* Stand-in for the NorneRa SDK's Validator (the SDK is not served here): Android version checks. */
package com.nornera.android.core.util;

import android.os.Build;

public final class Validator
{
    private Validator()
    {
    }

    public static boolean isAboveOrEqualsToAndroid19()
    {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isAboveOrEqualsToAndroid22()
    {
        return Build.VERSION.SDK_INT >= 22;
    }

    public static boolean isBelowAndroid23()
    {
        return Build.VERSION.SDK_INT < 23;
    }
}
