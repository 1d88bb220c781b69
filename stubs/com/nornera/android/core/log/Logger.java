/* Stand-in for the NorneRa SDK's Logger (the SDK is not served here): logs through android.util.Log. */
package com.nornera.android.core.log;

import android.util.Log;

import com.nornera.android.ads.core.LogCategory;

public class Logger
{
    public void logError(String tag, Throwable throwable, LogCategory category)
    {
        Log.e(tag, "[" + category + "] " + throwable.getMessage(), throwable);
    }
}
