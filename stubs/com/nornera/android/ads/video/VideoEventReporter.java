/* Stand-in for the NorneRa ad SDK's VideoEventReporter (the SDK is not served here): while started, polls the
   VideoView and the music stream volume on the main thread and tells its listeners. */
package com.nornera.android.ads.video;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoEventReporter
{
    private static final long POLL_INTERVAL_MS = 250;

    /**
     * Empty callbacks; a subclass overrides the events it needs. Positions are in milliseconds.
     */
    public static class VideoEventListener
    {
        public void onPlaybackStarted()
        {
        }

        public void onProgress(int progress)
        {
        }

        public void onReset()
        {
        }

        public void onVolumeChanged(int volume)
        {
        }
    }

    private final VideoView videoView;
    private final AudioManager audioManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Listeners remove themselves from inside callbacks, so the list is copied on write.
    private final List<VideoEventListener> listeners = new CopyOnWriteArrayList<>();

    private boolean playbackStarted;
    private int lastPosition;
    private int lastVolume;

    private final Runnable poll = new Runnable()
    {
        @Override
        public void run()
        {
            if (videoView.isPlaying())
            {
                if (!playbackStarted)
                {
                    playbackStarted = true;
                    for (VideoEventListener listener : listeners)
                    {
                        listener.onPlaybackStarted();
                    }
                }
                int position = videoView.getCurrentPosition();
                // Going back (a replay or a seek backwards) counts as a reset.
                if (position < lastPosition)
                {
                    for (VideoEventListener listener : listeners)
                    {
                        listener.onReset();
                    }
                }
                lastPosition = position;
                for (VideoEventListener listener : listeners)
                {
                    listener.onProgress(position);
                }
            }
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume != lastVolume)
            {
                lastVolume = volume;
                for (VideoEventListener listener : listeners)
                {
                    listener.onVolumeChanged(volume);
                }
            }
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public VideoEventReporter(VideoView videoView, AudioManager audioManager)
    {
        this.videoView = videoView;
        this.audioManager = audioManager;
        this.lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void addListener(VideoEventListener listener)
    {
        // replay() adds its listener again, which may still be registered.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeListener(VideoEventListener listener)
    {
        listeners.remove(listener);
    }

    public void start()
    {
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    public void stop()
    {
        handler.removeCallbacks(poll);
    }
}
