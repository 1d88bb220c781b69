/* Stand-in for the NorneRa ad SDK's LogCategory (the SDK is not served here). */
package com.nornera.android.ads.core;

public enum LogCategory
{
    ADS
}
