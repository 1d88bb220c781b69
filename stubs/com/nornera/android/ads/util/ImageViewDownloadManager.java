/* Stand-in for the NorneRa ad SDK's ImageViewDownloadManager (the SDK is not served here): downloads nothing;
   into() leaves the image view as it is and reports an error to the listener on the main thread. */
package com.nornera.android.ads.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nornera.android.core.private_.RequestException;
import com.nornera.android.core.private_.ResultCallback;

public class ImageViewDownloadManager
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    private ResultCallback<Void> listener;

    private ImageViewDownloadManager()
    {
    }

    public static ImageViewDownloadManager with(Context context)
    {
        return new ImageViewDownloadManager();
    }

    public ImageViewDownloadManager load(String url)
    {
        this.url = url;
        return this;
    }

    public ImageViewDownloadManager listener(ResultCallback<Void> listener)
    {
        this.listener = listener;
        return this;
    }

    public void into(ImageView imageView)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onError(new RequestException("Image downloads are not available: " + url));
                }
            }
        });
    }
}
