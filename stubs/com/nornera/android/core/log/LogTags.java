/* Stand-in for the NorneRa SDK's LogTags (the SDK is not served here). */
package com.nornera.android.core.log;

public final class LogTags
{
    private LogTags()
    {
    }

    public static String forClass(Class<?> type)
    {
        return type.getSimpleName();
    }
}
