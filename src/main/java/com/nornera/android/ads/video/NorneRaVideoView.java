/*
 * Plays one ad video inside a frame and turns its playback into listener events. loadVideo stores
 * the duration, inflates the layout, wires the VideoView, the progress bar and a
 * VideoEventReporter, then sets a local URI or downloads a remote file whose path arrives through
 * VideoPathCallback. play, pause, replay and stop drive the VideoView, audio focus and the
 * reporter. Each progress report from the reporter updates maxProgress, the bar and the
 * once-per-pass quartile flags before onProgress is sent. loadVideo must run before play, pause or
 * replay, since those use the videoView it creates.
 */
package com.nornera.android.ads.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.LogCategory;
import com.nornera.android.ads.core.VideoDownloader;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.RequestException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

public class NorneRaVideoView extends FrameLayout
{

    private static final String LOG_TAG = LogTags.forClass(NorneRaVideoView.class);

    /**
     * Listener from video module.
     */
    public static class VideoListener
    {
        /**
         * Every callback of VideoListener is an empty default, so a subclass overrides only the
         * events it needs. Each constructor installs one, so events raised before setVideoListener
         * still have a receiver.
         */
        public void onLoaded()
        {

        }

        /**
         * progress is the current playback position in milliseconds as reported by the event
         * reporter, sent after any quartile events for the same report.
         */
        public void onProgress(int progress)
        {
        }

        public void onError2(AdError error, String detailedMessage)
        {
        }

        public void onStart()
        {
        }

        /**
         * Receives maxProgress from stop, which is the furthest position reported, not the
         * position at the moment of stopping.
         */
        public void onStop(int progress)
        {
        }

        public void onStartPlayback()
        {
        }

        public void onResume()
        {
        }

        public void onPause()
        {
        }

        public void onReplay()
        {
        }

        public void onFirstQuartile()
        {
        }

        public void onMidpoint()
        {
        }

        public void onThirdQuartile()
        {
        }

        public void onComplete()
        {
        }

        public void onMute()
        {
        }

        public void onUnmute()
        {
        }

    }

    /**
     * Timeout for the video download.
     */
    private static final long TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Views.
     */
    @VisibleForTesting
    public VideoView videoView;

    /**
     * Listeners and reporters.
     */
    @VisibleForTesting
    public VideoListener listener;

    /**
     * Created in initialize over the video view and audio manager. play, pause, replay and stop
     * start and stop it, and other views can attach to it through getVideoEventReporter.
     */
    @VisibleForTesting
    public VideoEventReporter eventReporter;

    /**
     * Kept as a field so completion can detach it from the reporter and replay can attach it
     * again.
     */
    @VisibleForTesting
    public VideoEventReporter.VideoEventListener eventListener;

    /**
     * Internal handle objects.
     */
    private VideoDownloader videoLoader;

    private Logger logger;

    /**
     * Controls
     */
    @VisibleForTesting
    public ProgressBar progressBar;

    /**
     * Misc
     */
    private boolean autoplaySoundEnabled;

    /**
     * Milliseconds, set by loadVideo before initialize so the progress bar maximum and the
     * quartile thresholds use it.
     */
    @VisibleForTesting
    public int duration;

    /**
     * Only grows, and replay does not reset it, so after a replay it still holds the furthest
     * position of any pass.
     */
    @VisibleForTesting
    public int maxProgress;

    /**
     * False until the first play; afterwards play resumes from resumePosition instead of starting
     * fresh.
     */
    @VisibleForTesting
    public boolean started;

    /**
     * Captured by pause and sought to by the next play once started is set.
     */
    @VisibleForTesting
    public int resumePosition;

    /**
     * Taken from the application context; the null checks in play, pause, stop, mute and unmute
     * let them run when it is missing.
     */
    @VisibleForTesting
    public AudioManager audioManager;

    /**
     * Quartile tracking
     */
    @VisibleForTesting
    boolean firstQuartileReached;
    /**
     * Like firstQuartileReached, each flag lets its event fire once per pass; replay clears all
     * three.
     */
    @VisibleForTesting
    boolean midpointReached;
    @VisibleForTesting
    boolean thirdQuartileReached;

    /**
     * Each constructor only installs a no-op listener; the layout is not inflated until loadVideo.
     */
    public NorneRaVideoView(@NonNull Context context)
    {
        super(context);
        listener = new VideoListener();
    }

    public NorneRaVideoView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        listener = new VideoListener();
    }

    public NorneRaVideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        listener = new VideoListener();
    }

    /**
     * Updates the data and reports the event.
     *
     * @param progress The current video time in milliseconds.
     */
    private void reportProgress(int progress)
    {
        // A report lower than maxProgress, such as one after a replay seek to 0, leaves it
        // unchanged.
        if (progress > maxProgress)
        {
            maxProgress = progress;
        }
        progressBar.setProgress(progress);
        // Each threshold is checked on its own, so a jump past several thresholds fires all of
        // their events in order on the same report. With duration 10000, a report at 6000 fires
        // onFirstQuartile and then onMidpoint.
        if (!firstQuartileReached && (progress >= getFirstQuartile()))
        {
            firstQuartileReached = true;
            listener.onFirstQuartile();
        }
        if (!midpointReached && (progress >= getMidpoint()))
        {
            midpointReached = true;
            listener.onMidpoint();
        }
        if (!thirdQuartileReached && (progress >= getThirdQuartile()))
        {
            thirdQuartileReached = true;
            listener.onThirdQuartile();
        }
        listener.onProgress(progress);
    }

    private void setupEventReporter(VideoView videoView, AudioManager audioManager)
    {
        eventReporter = new VideoEventReporter(videoView, audioManager);
        eventListener = new VideoEventReporter.VideoEventListener()
        {

            @Override
            public void onProgress(int progress)
            {
                reportProgress(progress);
            }

        };
        eventReporter.addListener(eventListener);
    }

    /**
     * Gets the video first quatile.
     *
     * @return First quartile in milliseconds.
     */
    private int getFirstQuartile()
    {
        // Integer division truncates, so duration 10002 gives 2500. With duration 0 all three
        // thresholds are 0, so the first report fires every quartile event.
        return duration / 4;
    }

    /**
     * Gets the video midpoint.
     *
     * @return Midpoint in milliseconds.
     */
    private int getMidpoint()
    {
        return duration / 2;
    }

    /**
     * Gets the video third quartile.
     *
     * @return Third quartile in milliseconds.
     */
    private int getThirdQuartile()
    {
        // Multiplies before dividing so the truncation happens once: duration 10002 gives 30006 /
        // 4 = 7501.
        return (duration * 3) / 4;
    }

    /**
     * Setups the video.
     */
    private void initialize()
    {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then added, so the views looked up below
        // exist only after this line.
        addView(layoutInflater.inflate(R.layout.ilm_video_view, null));
        audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        logger = ServiceLocator.getLogger();
        videoLoader = ServiceLocator.getVideoDownloader();
        setupVideoView();
        setupProgressBar();
        // Runs last because the reporter is built over the videoView found by setupVideoView and
        // the audioManager fetched above.
        setupEventReporter(videoView, audioManager);
    }

    /**
     * Instantiates and configures the video view.
     */
    private void setupVideoView()
    {
        videoView = (VideoView) findViewById(R.id.videoview);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {

            @Override
            public void onCompletion(MediaPlayer mp)
            {
                try
                {
                    // Detaching the listener stops further progress reports for this pass, and
                    // replay attaches it again. Any exception thrown here or by the listener is
                    // turned into an INTERNAL_ERROR report and logged.
                    eventReporter.removeListener(eventListener);
                    listener.onComplete();
                }
                catch (Throwable t)
                {
                    listener.onError2(AdError.INTERNAL_ERROR, t.getMessage());
                    logger.logError(LOG_TAG, t, LogCategory.ADS);
                }
            }

        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                listener.onError2(AdError.INTERNAL_ERROR, "MediaPlayer error. What: " + what + ", extra: " + extra);
                // Returning true marks the error as handled, which keeps MediaPlayer from calling
                // the completion listener, so onComplete does not follow an error.
                return true;
            }
        });
    }

    private void setupProgressBar()
    {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The bar's maximum equals the duration, so progress values in milliseconds map onto it
        // directly.
        progressBar.setMax(duration);
    }

    /**
     * Triggers video playback.
     */
    public void play()
    {
        if (audioManager != null)
        {
            // Focus is requested with no change listener, so focus loss is not observed here;
            // pause and stop abandon it.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        if (started)
        {
            // Resume path: seeks to the position pause saved and fires only onResume.
            videoView.seekTo(resumePosition);
            videoView.start();
            listener.onResume();
        }
        else
        {
            if (!autoplaySoundEnabled)
            {
                // On the first start only, the music stream is muted unless autoplay sound was
                // enabled; stop unmutes under the same condition.
                mute();
            }
            videoView.start();
            started = true;
            listener.onStart();
            listener.onStartPlayback();
        }
        // Both branches start the reporter, whose progress reports drive reportProgress.
        eventReporter.start();
    }

    /**
     * Triggers video loading.
     *
     * @param path          Local path or remote URL of the video.
     * @param videoDuration Video duration in milliseconds.
     * @param isLocal       True if the path points to a local file.
     */
    public void loadVideo(String path, int videoDuration, boolean isLocal)
    {
        // Must be set before initialize, because setupProgressBar reads it for the bar maximum.
        duration = videoDuration;
        initialize();
        if (isLocal)
        {
            videoView.setVideoURI(Uri.parse(path));
            // A local path is reported as loaded at once, without waiting for the player to
            // prepare.
            listener.onLoaded();
        }
        else
        {
            DevLogger.i("Requesting video file from url: " + path);
            // The download is asynchronous, with a one-minute timeout. When it finishes,
            // VideoPathCallback either sets the path and fires onLoaded or reports the error.
            videoLoader.download(path, new VideoPathCallback(), TIMEOUT_MS);
        }
    }

    /**
     * Pauses the video.
     */
    public void pause()
    {
        if (audioManager != null)
        {
            audioManager.abandonAudioFocus(null);
        }
        if (eventReporter != null)
        {
            eventReporter.stop();
        }
        videoView.pause();
        // The position is read after pausing so it matches where playback halted; play seeks back
        // to it.
        resumePosition = videoView.getCurrentPosition();
        listener.onPause();
    }

    /**
     * Replays the video.
     */
    public void replay()
    {
        // Clearing the flags lets each quartile event fire again on this pass. maxProgress and
        // started stay as they were, so no onStart is sent.
        firstQuartileReached = false;
        midpointReached = false;
        thirdQuartileReached = false;
        if (eventReporter != null)
        {
            eventReporter.start();
            // Reattaches the listener that the completion handler removed, so progress reports
            // reach reportProgress again.
            eventReporter.addListener(eventListener);
        }
        videoView.seekTo(0);
        videoView.start();
        listener.onReplay();
    }

    /**
     * Stops the video. Should be called when the video is some sort of dismiss action.
     */
    public void stop()
    {
        if (audioManager != null)
        {
            audioManager.abandonAudioFocus(null);
        }
        if (eventReporter != null)
        {
            eventReporter.stop();
        }
        if (videoView != null)
        {
            videoView.stopPlayback();
        }
        // Mirrors the mute that the first play applies when autoplay sound is off, and fires
        // onUnmute before onStop.
        if (!autoplaySoundEnabled)
        {
            unmute();
        }
        listener.onStop(maxProgress);
    }

    /**
     * Mutes the video and notifies the listener.
     */
    public void mute()
    {
        if (audioManager == null)
        {
            return;
        }
        // setStreamMute is used before API 23 and ADJUST_MUTE from API 23 on. Both act on the
        // device's whole music stream, not only this video.
        if (Validator.isBelowAndroid23())
        {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        else
        {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        }
        listener.onMute();
    }

    /**
     * Unmutes the video and notifies the listener.
     */
    public void unmute()
    {
        if (audioManager == null)
        {
            return;
        }
        if (Validator.isBelowAndroid23())
        {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        else
        {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        }
        listener.onUnmute();
    }

    public int getDuration()
    {
        return duration;
    }

    /**
     * Gets the internal video event reporter.
     */
    public VideoEventReporter getVideoEventReporter()
    {
        return eventReporter;
    }

    /**
     * Inner class do keep outer class' reference.
     */
    private class VideoPathCallback implements ResultCallback<String>
    {

        @Override
        public void onError(RequestException exception)
        {
            // The request exception is mapped to an AdError, and its detailed message is passed
            // along.
            listener.onError2(AdError.fromThrowable(exception), exception.getDetailedMessage());
        }

        @Override
        public void onSuccess(String filePath)
        {
            try
            {
                videoView.setVideoPath(filePath);
                listener.onLoaded();
            }
            catch (Throwable t)
            {
                // A failure here is only logged, so the listener gets neither onLoaded nor
                // onError2.
                logger.logError(LOG_TAG, t, LogCategory.ADS);
            }
        }
    }

    /**
     * Sets mute video autoplay state.
     *
     * @param enabled True to enable sound autoplay, false otherwise.
     */
    public void setAutoplaySoundEnabled(boolean enabled)
    {
        // Read on the first play only, so it must be set before then to decide the initial mute.
        autoplaySoundEnabled = enabled;
    }

    /**
     * Setup the video listener.
     *
     * @param videoListener The listener.
     */
    public void setVideoListener(VideoListener videoListener)
    {
        listener = videoListener;
    }

}
