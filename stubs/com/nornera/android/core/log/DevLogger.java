/* Stand-in for the NorneRa SDK's DevLogger (the SDK is not served here): logs through android.util.Log. */
package com.nornera.android.core.log;

import android.util.Log;

public final class DevLogger
{
    private static final String TAG = "NorneRa";

    private DevLogger()
    {
    }

    public static void i(String message)
    {
        Log.i(TAG, message);
    }
}
