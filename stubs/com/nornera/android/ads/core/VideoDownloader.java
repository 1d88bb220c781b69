/* Stand-in for the NorneRa ad SDK's VideoDownloader (the SDK is not served here): downloads nothing and
   reports an error on the main thread. */
package com.nornera.android.ads.core;

import android.os.Handler;
import android.os.Looper;

import com.nornera.android.core.private_.RequestException;
import com.nornera.android.core.private_.ResultCallback;

public class VideoDownloader
{
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void download(final String url, final ResultCallback<String> callback, long timeoutMs)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onError(new RequestException("Video downloads are not available: " + url));
            }
        });
    }
}
