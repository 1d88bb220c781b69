/*
 * Runs the control layer over an ad video: a countdown or skip button, a mute toggle and, when ad
 * data is given, a call-to-action banner. show inflates the layout, binds the banner, and hooks
 * the countdown button, the mute button and a progress listener to the shared VideoEventReporter.
 * It then sets up two CountdownTriggers sized by pendingSteps, the number of animated controls.
 * Playback start fades the controls in, and when the show trigger's count is reached skipEnabled
 * is set. The controls then fade out three seconds of playback later or on a tap, and the hide
 * trigger clears hidden. onShow is first reported only when show has finished and the banner icon
 * has loaded, or when there is no banner.
 */
package com.nornera.android.ads.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.LogCategory;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.ads.private_.VideoBannerData;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.RequestException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.util.CountdownTrigger;
import com.nornera.android.core.util.PaletteUtils;
import com.nornera.android.core.util.Validator;

public class VideoViewOverlay extends FrameLayout
{

    private static final String LOG_TAG = LogTags.forClass(VideoViewOverlay.class);

    /**
     * Views.
     */
    @VisibleForTesting
    public VideoCountdownButton countdownButton;

    @VisibleForTesting
    public ImageView muteButton;

    @VisibleForTesting
    public View banner;

    /**
     * Listeners and reporters.
     */
    @VisibleForTesting
    public OverlayListener overlayListener;

    @VisibleForTesting
    public VideoEventReporter eventReporter;

    @VisibleForTesting
    public VideoEventReporter.VideoEventListener eventListener;

    /**
     * Animations.
     */
    private CountdownTrigger showAnimation;

    private CountdownTrigger hideAnimation;

    /**
     * Counts the controls that call countDown on each trigger: the countdown button and mute
     * button always, plus the banner when ad data is given. setupAnimations reads it, so every
     * increment must happen before that call.
     */
    private int pendingSteps;

    /**
     * Internal status handle objects.
     */
    @VisibleForTesting
    public boolean muted;

    /**
     * Last progress value in milliseconds, used to place skipAvailableAt.
     */
    private int currentPosition;

    /**
     * Playback position at which fully shown controls hide on their own; onReset sets it back to
     * 0.
     */
    private int skipAvailableAt;

    /**
     * True from the end of a show cycle until hideControls runs; it also decides whether a tap on
     * the overlay hides or shows the controls.
     */
    private boolean skipEnabled;

    /**
     * Set when a hide starts and cleared by the hide trigger, so a second hideControls call before
     * then does nothing.
     */
    private boolean hidden;

    /**
     * viewReady and bannerImageLoaded are the two conditions tryShowOverlay waits for; both are
     * written under the overlay's monitor.
     */
    private boolean viewReady;

    private boolean bannerImageLoaded;

    /**
     * Internal handle objects.
     */
    private VideoBannerData adData;

    /**
     * Obtained in show; the click handlers log through it.
     */
    private Logger logger;

    /**
     * Overlay listener that notifies the module of useful events.
     */
    static class OverlayListener
    {

        /**
         * The countdown button stays disabled until its countdown ends, and Android does not
         * deliver clicks to a disabled view, so onSkip comes only after that.
         */
        void onSkip()
        {
        }

        void onError(AdError error)
        {
        }

        /**
         * bindBanner always passes the fixed id "call_to_action".
         */
        void onCallToAction(String clickId)
        {
        }

        /**
         * Sent only for taps on the mute button; volume changes from the reporter update the icon
         * without calling this.
         */
        void onMuteChanged(boolean muted)
        {
        }

        void onHide()
        {
        }

        /**
         * Reported by tryShowOverlay, and again on each tap that shows the controls.
         */
        void onShow()
        {
        }

        void onDismiss()
        {
        }
    }

    /**
     * A no-op listener covers events until show installs the caller's listener.
     */
    public VideoViewOverlay(Context context)
    {
        super(context);
        overlayListener = new OverlayListener();
    }

    public VideoViewOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        overlayListener = new OverlayListener();
    }

    public VideoViewOverlay(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        overlayListener = new OverlayListener();
    }

    /**
     * Setup the video regular countdown state.
     */
    private void setupCountdown(int duration, VideoEventReporter eventReporter, int layoutType)
    {
        countdownButton = (VideoCountdownButton) findViewById(R.id.ilm_video_countdown_button);
        // The button registers its own progress listener on the same reporter and starts disabled.
        countdownButton.setup(duration, eventReporter, layoutType);
        countdownButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    overlayListener.onSkip();
                }
                catch (Throwable t)
                {
                    logger.logError(LOG_TAG, t, LogCategory.ADS);
                    overlayListener.onError(AdError.INTERNAL_ERROR);
                }
            }

        });

        // One step for the countdown button's animation on each trigger.
        pendingSteps += 1;
    }

    private void setupAnimations()
    {
        showAnimation = new CountdownTrigger()
        {

            @Override
            protected void onCountReached()
            {
                // Re-arms the trigger with the same count before acting, so the next show cycle
                // can fire it again, then enables skip.
                setCount(pendingSteps);
                enableSkip();
            }

        };
        showAnimation.setCount(pendingSteps);
        hideAnimation = new CountdownTrigger()
        {

            @Override
            protected void onCountReached()
            {
                // Re-armed the same way; clearing hidden lets the next hideControls run.
                setCount(pendingSteps);
                clearHidden();
            }

        };
        hideAnimation.setCount(pendingSteps);
    }

    /**
     * Setup the video mute button.
     */
    private void setupMuteButton()
    {
        muteButton = (ImageView) findViewById(R.id.ilm_video_overlay_mute_button);
        // Picks the icon from muted, which show sets before calling this.
        muteButton.setImageResource(getMuteButtonResId());
        muteButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    setMute(!muted);
                    // The state is flipped first, so the listener receives the new value; the
                    // audio itself is not changed by this view.
                    overlayListener.onMuteChanged(muted);
                }
                catch (Throwable t)
                {
                    logger.logError(LOG_TAG, t, LogCategory.ADS);
                    overlayListener.onError(AdError.INTERNAL_ERROR);
                }
            }

        });
        pendingSteps += 1;
    }

    /**
     * Checks the loading conditions already met, and show the overlay if true.
     */
    private void tryShowOverlay()
    {
        // Called both at the end of show and from the icon load callback, each under the overlay's
        // monitor, so whichever finishes second reports onShow.
        if (viewReady && isBannerLoaded())
        {
            overlayListener.onShow();
        }
    }

    /**
     * Check if the banner image is loaded. True if it's loaded OR if there's no banner. False otherwise.
     */
    private boolean isBannerLoaded()
    {
        // Compares banner != null with the flag. No banner and no image gives false == false,
        // which is true; a banner whose icon has not loaded gives true == false, which is false.
        return banner != null == bannerImageLoaded;
    }

    /**
     * Gets the current orientation banner.
     *
     * @return Returns the landscape or portrait banner layout reference.
     */
    private View getCurrentOrientationBanner()
    {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Both banner variants are in the overlay layout; the one matching the current
        // configuration is picked.
        return findViewById(isLandscape ? R.id.ilm_video_banner_landscape : R.id.ilm_video_banner_portrait);
    }

    /**
     * Gets the mute button image resource.
     */
    @DrawableRes
    private int getMuteButtonResId()
    {
        return (muted) ? R.drawable.ilm_mute_button : R.drawable.ilm_volume_button;
    }

    /**
     * Refresh the overlay to reflect any orientation change.
     */
    private void refreshBanner()
    {
        if (skipEnabled)
        {
            // Fully shown controls are hidden first. The rebound banner starts transparent and
            // offset, so a later showControls brings it in with the others.
            hideControls();
        }
        if (banner != null)
        {
            banner = getCurrentOrientationBanner();
            // Rebinding sets the new banner's texts and handlers and loads its icon again.
            bindBanner(banner, adData);
        }
    }

    /**
     * Setup the overlay status listener to listen to the video player events.
     */
    private void setupOverlayListener()
    {
        eventListener = new VideoEventReporter.VideoEventListener()
        {

            @Override
            public void onReset()
            {
                // Clears the position and the auto-hide point, so the next hide depends on the
                // position reached after the next show cycle.
                currentPosition = 0;
                skipAvailableAt = 0;
            }

            @Override
            public void onProgress(int progress)
            {
                currentPosition = progress;
                // Once skipEnabled is set, the first report at or past skipAvailableAt hides the
                // controls: if skip was enabled at 4000, they hide at the first report of 7000 or
                // more.
                if (skipEnabled && currentPosition >= skipAvailableAt)
                {
                    hideControls();
                }
            }

            @Override
            public void onVolumeChanged(int volume)
            {
                // A volume of 0 or below shows the muted icon, and any higher volume shows the
                // unmuted one.
                setMute(volume <= 0);
            }

            @Override
            public void onPlaybackStarted()
            {
                // Playback start is what first brings the controls in; later showings come from
                // taps.
                showControls();
            }

        };
        eventReporter.addListener(eventListener);
    }

    /**
     * Shows the controls (countdown button, mute button and banner).
     */
    private void showControls()
    {
        // Skipped while skipEnabled is set, so calls made while the controls are fully shown start
        // no new animations.
        if (!skipEnabled)
        {

            countdownButton.animate().setDuration(500).alpha(1.0f).setListener(new AnimatorListenerAdapter()
            {

                @Override
                public void onAnimationStart(Animator animation)
                {
                    countdownButton.setVisibility(VISIBLE);
                    // Each control counts the show trigger down as its fade-in starts, not when it
                    // ends.
                    showAnimation.countDown();
                }

            }).start();

            muteButton.animate().setDuration(500).alpha(1.0f).setListener(new AnimatorListenerAdapter()
            {

                @Override
                public void onAnimationStart(Animator animation)
                {
                    muteButton.setVisibility(VISIBLE);
                    showAnimation.countDown();
                }

            }).start();

            if (banner != null)
            {
                // The banner also slides back to its laid-out position from the offset that
                // bindBanner gave it.
                banner.animate().setDuration(500).translationY(0).alpha(1.0f).setListener(new AnimatorListenerAdapter()
                {

                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        banner.setVisibility(VISIBLE);
                        showAnimation.countDown();
                    }

                }).start();
            }

        }
    }

    /**
     * Enables skip status and sets the position at which the controls hide again.
     */
    private void enableSkip()
    {
        skipEnabled = true;
        // Controls stay up for 3000 ms of playback after showing: shown at position 4000, they
        // hide at 7000.
        skipAvailableAt = currentPosition + 3000;
    }

    /**
     * Clears the hidden state once the hide animations have finished.
     */
    private void clearHidden()
    {
        hidden = false;
    }

    /**
     * Sets internal mute status and changes buttons.
     *
     * @param mute State to set.
     */
    private void setMute(boolean mute)
    {
        this.muted = mute;
        // Only the flag and the icon change here.
        muteButton.setImageResource(getMuteButtonResId());
    }

    /**
     * Refreshes the controls to fit screen size.
     */
    public void refresh()
    {
        refreshBanner();
    }

    /**
     * Inserts the overlay into current video view.
     */
    public void show(int duration, boolean autoplay, int layoutType, VideoBannerData adData,
            VideoEventReporter eventReporter, final OverlayListener overlayListener)
    {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The overlay layout must be inflated first, because every view looked up below lives in
        // it.
        addView(layoutInflater.inflate(R.layout.ilm_video_overlay, null));

        if (adData != null)
        {
            this.adData = adData;
            banner = getCurrentOrientationBanner();
            bindBanner(banner, this.adData);
            // One step for the banner's animation on each trigger.
            pendingSteps += 1;
        }

        this.overlayListener = overlayListener;
        this.eventReporter = eventReporter;
        logger = ServiceLocator.getLogger();

        // Needs this.eventReporter, which is assigned just above.
        setupOverlayListener();

        // Without autoplay the overlay starts in the muted state, and the mute button set up below
        // shows that icon.
        muted = !autoplay;

        setupCountdown(duration, eventReporter, layoutType);

        setupMuteButton();

        setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    // A tap while the controls are fully shown hides them and sends onDismiss;
                    // otherwise it shows them and sends onShow.
                    if (skipEnabled)
                    {
                        hideControls();
                        VideoViewOverlay.this.overlayListener.onDismiss();
                    }
                    else
                    {
                        showControls();
                        VideoViewOverlay.this.overlayListener.onShow();
                    }
                }
                catch (Throwable t)
                {
                    logger.logError(LOG_TAG, t, LogCategory.ADS);
                    overlayListener.onError(AdError.INTERNAL_ERROR);
                }
            }
        });

        // Runs after every pendingSteps increment above, so both triggers get the final count.
        setupAnimations();

        synchronized (this)
        {
            // Setting the flag and checking happen under the same monitor as the icon callback, so
            // the check sees a consistent pair.
            viewReady = true;
            tryShowOverlay();
        }

    }

    /**
     * Setup the bottom banner view.
     */
    public void bindBanner(View banner, final VideoBannerData adData)
    {
        final TextView callToAction = (TextView) banner.findViewById(R.id.ilm_video_banner_call_to_action);
        callToAction.setText(adData.getCallToActionText());
        callToAction.setEnabled(true);
        callToAction.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    Drawable drawable = callToAction.getBackground();
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            if (Validator.isAboveOrEqualsToAndroid19())
                            {
                                // Pressing dims the background to 60 percent of its alpha, so 255
                                // becomes 153, and lifting divides by 0.6. getAlpha exists from
                                // API 19, so earlier versions skip the dimming.
                                drawable.setAlpha((int) ((double) drawable.getAlpha() * 0.6));
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            if (Validator.isAboveOrEqualsToAndroid19())
                            {
                                drawable.setAlpha((int) ((double) drawable.getAlpha() / 0.6));
                            }
                            break;
                        }
                    }
                }
                catch (Throwable t)
                {
                    logger.logError(LOG_TAG, t, LogCategory.ADS);
                }
                // Returning false leaves the event to the view, so the click listener still fires.
                return false;
            }
        });
        callToAction.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    overlayListener.onCallToAction("call_to_action");
                }
                catch (Throwable t)
                {
                    logger.logError(LOG_TAG, t, LogCategory.ADS);
                }
            }
        });
        ImageView icon = (ImageView) banner.findViewById(R.id.ilm_video_banner_icon);
        // Besides showing the icon, the load tints the button and marks the banner image loaded.
        loadImage(icon, callToAction, adData.getIconUrl());
        ((TextView) banner.findViewById(R.id.ilm_video_banner_title)).setText(adData.getTitle());
        ((TextView) banner.findViewById(R.id.ilm_video_banner_description)).setText(adData.getDescription());
        // The banner starts transparent and pushed down by its own height, which showControls
        // animates back.
        banner.setAlpha(0);
        int height;
        if (banner.getHeight() == 0)
        {
            // Before layout the height is still 0, so the banner is measured with unspecified
            // specs to get its natural height.
            banner.measure(0, 0);
            height = banner.getMeasuredHeight();
        }
        else
        {
            height = banner.getHeight();
        }
        banner.setTranslationY(height);
    }

    /**
     * Loads image from specified URL
     *
     * @param icon   View display the image.
     * @param button The call to action button tinted with the image color.
     * @param url    The image URL.
     */
    @VisibleForTesting
    public void loadImage(final ImageView icon, final TextView button, String url)
    {
        ImageViewDownloadManager.with(getContext())
                .load(url)
                .listener(new ResultCallback<Void>()
                {

                    @Override
                    public void onError(RequestException e)
                    {
                        // On failure bannerImageLoaded stays false, so tryShowOverlay never
                        // reports onShow.
                        overlayListener.onError(AdError.INVALID_RESOURCE);
                    }

                    @Override
                    public void onSuccess(Void pathToFile)
                    {
                        // The icon's drawable is read as a bitmap to pick its dominant color for
                        // the button.
                        int palletColor = PaletteUtils.getDominantColor(((BitmapDrawable) icon.getDrawable()).getBitmap());
                        // From API 22 the button drawable is tinted; below that, an SRC_IN color
                        // filter colors it instead.
                        if (Validator.isAboveOrEqualsToAndroid22())
                        {
                            Drawable drawable =
                                    getResources().getDrawable(R.drawable.rounded_rectangle_button, null);
                            drawable.setTint(palletColor);
                            button.setBackground(drawable);
                        }
                        else
                        {
                            Drawable drawable = getResources().getDrawable(R.drawable.rounded_rectangle_button);
                            drawable.setColorFilter(palletColor, PorterDuff.Mode.SRC_IN);
                            button.setBackgroundDrawable(drawable);
                        }
                        // The text color is chosen to contrast with the tint.
                        int textColor = PaletteUtils.getContrastingColor(palletColor);
                        button.setTextColor(textColor);
                        // The unsynchronized check skips the lock after the first success. The
                        // flag is set, and the overlay is checked, under the same monitor that
                        // show uses.
                        if (!bannerImageLoaded)
                        {
                            synchronized (VideoViewOverlay.this)
                            {
                                bannerImageLoaded = true;
                                tryShowOverlay();
                            }
                        }
                    }
                }).into(icon);
    }

    /**
     * Hide controls, but keep background touchable.
     */
    public void hideControls()
    {
        if (!hidden)
        {
            // Set at once so repeated calls during the fade do nothing.
            hidden = true;

            countdownButton.animate().setDuration(500).alpha(0.0f).setListener(new AnimatorListenerAdapter()
            {

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The countdown and mute buttons become GONE, while the banner only turns
                    // INVISIBLE; each fade-out end counts the hide trigger down.
                    countdownButton.setVisibility(GONE);
                    hideAnimation.countDown();
                }

            }).start();

            muteButton.animate().setDuration(500).alpha(0.0f).setListener(new AnimatorListenerAdapter()
            {

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    muteButton.setVisibility(GONE);
                    hideAnimation.countDown();
                }

            }).start();

            if (banner != null)
            {
                // Slides down by the banner's current height while fading.
                banner.animate().setDuration(500).translationY(banner.getHeight()).alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter()
                        {

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                banner.setVisibility(INVISIBLE);
                                hideAnimation.countDown();
                            }

                        }).start();
            }

            // Cleared immediately rather than after the fades, so a tap during the hide takes the
            // show branch.
            skipEnabled = false;
        }
    }

}
