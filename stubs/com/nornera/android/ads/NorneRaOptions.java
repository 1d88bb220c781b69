/* Stand-in for the NorneRa ad SDK's NorneRaOptions (the SDK is not served here): holds the settings passed to init. */
package com.nornera.android.ads;

import android.content.Context;

public class NorneRaOptions
{
    private static NorneRaOptions instance;

    private String adsKey;
    private boolean logEnabled;

    public static synchronized NorneRaOptions getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NorneRaOptions();
        }
        return instance;
    }

    public String getAdsKey()
    {
        return adsKey;
    }

    public void setAdsKey(String adsKey)
    {
        this.adsKey = adsKey;
    }

    public boolean isLogEnabled()
    {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled)
    {
        this.logEnabled = logEnabled;
    }
}
