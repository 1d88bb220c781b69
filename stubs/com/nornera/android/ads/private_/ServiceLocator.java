/* Stand-in for the NorneRa ad SDK's ServiceLocator (the SDK is not served here): hands out shared helpers. */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.VideoDownloader;
import com.nornera.android.core.log.Logger;

public final class ServiceLocator
{
    private static Logger logger;
    private static VideoDownloader videoDownloader;

    private ServiceLocator()
    {
    }

    public static synchronized Logger getLogger()
    {
        if (logger == null)
        {
            logger = new Logger();
        }
        return logger;
    }

    public static synchronized VideoDownloader getVideoDownloader()
    {
        if (videoDownloader == null)
        {
            videoDownloader = new VideoDownloader();
        }
        return videoDownloader;
    }
}
