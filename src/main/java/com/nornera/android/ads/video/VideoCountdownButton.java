/*
 * Shows a countdown that turns into a close or skip button once playback reaches a set duration.
 * setup inflates the layout chosen by layoutType, disables the view, registers a progress listener
 * on the shared VideoEventReporter and draws the starting count. Each progress report then
 * refreshes the count until the duration is reached. At that point the action button appears, the
 * view is enabled and the listener detaches itself.
 */
package com.nornera.android.ads.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.nornera.android.ads.R;

@SuppressLint("AppCompatCustomView")
public class VideoCountdownButton extends FrameLayout
{

    private View actionButton;
    private ProgressBar progressBar;
    private TextView countdownText;
    private int duration;
    private VideoEventReporter eventReporter;
    private VideoEventReporter.VideoEventListener eventListener;

    public VideoCountdownButton(Context context)
    {
        super(context);
    }

    public VideoCountdownButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoCountdownButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @LayoutRes
    private int getLayoutResId(int layoutType)
    {
        // Type 0 selects the close layout and 1 the skip layout; any other value leaves the result
        // at 0.
        int result = 0;
        switch (layoutType)
        {
            case 0:
                result = R.layout.ilm_video_close_button;
                break;
            case 1:
                result = R.layout.ilm_video_skip_button;
                break;
        }
        return result;
    }

    public void updateCountdown(int progress)
    {
        if (progress < duration)
        {
            // Shows whole seconds left, truncated: duration 5000 at progress 1200 gives 3800 /
            // 1000 = 3, and the last second before the end shows 0.
            countdownText.setText(String.valueOf((duration - progress) / 1000));
            progressBar.setProgress(progress);
        }
        else
        {
            progressBar.setVisibility(GONE);
            countdownText.setVisibility(GONE);
            actionButton.setVisibility(VISIBLE);
            setEnabled(true);
            // Detaching here means later reports never reach this view, so the switch to the
            // action button happens once.
            eventReporter.removeListener(eventListener);
        }
    }

    public void setup(int duration, VideoEventReporter reporter, int layoutType)
    {
        this.duration = duration;

        // Disabled before the duration check, so a negative duration leaves the view disabled with
        // no layout and no listener.
        setEnabled(false);

        if (this.duration < 0)
        {
            return;
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(layoutInflater.inflate(getLayoutResId(layoutType), null), params);

        actionButton = findViewById(R.id.ilm_video_action_button);
        progressBar = (ProgressBar) findViewById(R.id.ilm_cowntdown_button_progressbar);
        progressBar.setMax(this.duration);
        countdownText = (TextView) findViewById(R.id.ilm_countdown_button_progressbar_textview);

        eventReporter = reporter;
        eventListener = new VideoEventReporter.VideoEventListener()
        {

            @Override
            public void onProgress(int progress)
            {
                updateCountdown(progress);
            }

        };
        eventReporter.addListener(eventListener);

        // Draws the initial state right away; with duration 0 this already reveals the action
        // button and detaches the listener.
        updateCountdown(0);
    }


}
