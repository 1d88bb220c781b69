/*
 * Shows one meeting, fetched by the id passed in the launching intent, and lets the user open it
 * and toggle a reminder. onCreate binds the views, wires back and retry, and calls setState, which
 * requests the meeting through ClientAPI. On success the reminder switch is set from
 * MeetingsRepository and setViewData fills the screen; a failure swaps the spinner for an error
 * panel whose retry button repeats the request. The floating button reports a watch call and opens
 * the meeting's source, and for meetings still in the future the switch row schedules or cancels
 * an alarm through MeetingAlarm.
 */
package br.com.valsatro.app.activity.meetings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import br.com.quarenex.router.Router;
import br.com.valsatro.app.R;
import br.com.valsatro.app.alarms.MeetingAlarm;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.model.Meeting;
import br.com.valsatro.app.util.TNtextUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MeetingDetailsActivity extends AppCompatActivity {

    /**
     * Intent extra key for the meeting id, which setState reads as a long.
     */
    public static String PARAM_MEETING_ID = "meeting_id";

    /**
     * Null until the request succeeds; setViewData, the button listeners and toggleAlarm all read
     * it, so they are only set up after it is assigned.
     */
    private Meeting mMeeting;

    private ImageView imgBackground;
    private TextView txtTitle;
    private TextView txtDate;
    private TextView txtTime;
    private TextView txtTagline;
    private ImageView imgAuthor;
    private TextView txtAuthor;
    private TextView txtType;
    private TextView txtNotification;
    private TextView txtDescription;
    private View imgbtnBack;
    private FloatingActionButton fabWatchReminder;
    private LinearLayout linLayAuthor, linLayType, linLayNotification;

    private SwitchCompat swtNotification;

    private RelativeLayout initRelLayout;
    private ProgressBar initProgBar;
    private LinearLayout errorLinLayout;
    private Button btnRetry;

    /**
     * Kept so the anonymous listeners can pass this activity as the context for Toast and Router.
     */
    private Activity activity;

    private MeetingsRepository meetingsRepository;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.fragment_meeting_details);

        imgBackground = (ImageView) findViewById(R.id.img_background);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgbtnBack = findViewById(R.id.imgbtn_back);
        fabWatchReminder = (FloatingActionButton) findViewById(R.id.fab_watch_reminder);
        txtDate = (TextView) findViewById(R.id.txt_date);
        txtTime = (TextView) findViewById(R.id.txt_time);
        linLayAuthor = (LinearLayout) findViewById(R.id.lin_lay_author);
        imgAuthor = (ImageView) findViewById(R.id.img_author);
        txtAuthor = (TextView) findViewById(R.id.txt_author);
        txtTagline = (TextView) findViewById(R.id.txt_tagline);
        linLayType = (LinearLayout) findViewById(R.id.lin_lay_type);
        txtType = (TextView) findViewById(R.id.txt_type);
        linLayNotification = (LinearLayout) findViewById(R.id.lin_lay_notification);
        txtNotification = (TextView) findViewById(R.id.txt_notification);
        swtNotification = (SwitchCompat) findViewById(R.id.swt_notification);
        txtDescription = (TextView) findViewById(R.id.txt_description);

        initRelLayout = (RelativeLayout) findViewById(R.id.lay_rel_initial);
        initProgBar = (ProgressBar) findViewById(R.id.prg_initial);
        errorLinLayout = (LinearLayout) findViewById(R.id.lay_lin_error);
        btnRetry = (Button) findViewById(R.id.btn_retry);

        imgbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner again and hides the error panel before repeating the same
                // request.
                initProgBar.setVisibility(View.VISIBLE);
                errorLinLayout.setVisibility(View.GONE);
                setState();
            }
        });

        activity = this;

        meetingsRepository = MeetingsRepositoryImpl.provideRepository(this);
        setState();
    }

    private void setState() {
        Bundle extras = getIntent().getExtras();

        // Only an intent carrying the id starts a request; without it the loading overlay stays
        // shown.
        if (extras != null && extras.containsKey(PARAM_MEETING_ID)) {
            Long meetingId = extras.getLong(PARAM_MEETING_ID);
            ClientAPI.getMeetingsProtocol().getMeeting(meetingId, new Callback<Meeting>() {
                @Override
                public void success(Meeting meeting, Response response) {
                    mMeeting = meeting;
                    // The switch is restored here before setViewData attaches its change listener,
                    // so this setChecked does not go through that listener.
                    swtNotification.setChecked(meetingsRepository.isMeetingChecked(mMeeting));
                    setViewData();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the spinner is hidden and the error panel with its retry button
                    // is shown, while the initial overlay stays up.
                    initProgBar.setVisibility(View.GONE);
                    errorLinLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void setViewData() {

        try {
            // Color.parseColor throws on a null or unrecognised color string; the exception is
            // only logged and the background keeps its layout color.
            imgBackground.setBackgroundColor(Color.parseColor(mMeeting.getColor()));
        } catch (Exception e) {
            Log.d("MeetingsDetails", e.getMessage());
        }

        // The background image is loaded into the same view and drawn over the color set above
        // once Picasso finishes.
        Picasso.get()
                .load(mMeeting.getBackground())
                .into(imgBackground);

        txtTitle.setText(TNtextUtil.Companion.setTNText(mMeeting.getTitle()));

        // DateUtils formats the date and times for the device locale; the time line joins the
        // start and end times with a dash.
        txtDate.setText(TNtextUtil.Companion.setTNText(DateUtils.formatDateTime(this, mMeeting.getBeginAt().getTime(), DateUtils.FORMAT_SHOW_DATE)));

        txtTime.setText(TNtextUtil.Companion.setTNText(DateUtils.formatDateTime(this, mMeeting.getBeginAt().getTime(), DateUtils.FORMAT_SHOW_TIME) + " - " + DateUtils.formatDateTime(this, mMeeting.getEndAt().getTime(), DateUtils.FORMAT_SHOW_TIME)));

        if (mMeeting.getAuthor() != null) {
            Picasso.get()
                    .load(mMeeting.getAuthor().getPhotoUrl())
                    .transform(new CropCircleTransformation())
                    .into(imgAuthor);

            // Clears any tint on the author view so the round-cropped photo keeps its own colors;
            // setImageTintList exists only from Lollipop, so older devices clear the color filter
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgAuthor.setImageTintList(null);
            } else {
                imgAuthor.clearColorFilter();
            }

            txtAuthor.setText(TNtextUtil.Companion.setTNText(mMeeting.getAuthor().getUserName()));

            // A null or empty tagline hides its view instead of leaving a blank line.
            if (mMeeting.getAuthor().getTagLine() == null || (mMeeting.getAuthor().getTagLine() != null && mMeeting.getAuthor().getTagLine().equals(""))) {
                txtTagline.setVisibility(View.GONE);
            } else {
                txtTagline.setVisibility(View.VISIBLE);
                txtTagline.setText(TNtextUtil.Companion.setTNText(mMeeting.getAuthor().getTagLine()));
            }

            linLayAuthor.setVisibility(View.VISIBLE);
        } else {
            linLayAuthor.setVisibility(View.GONE);
        }

        txtType.setText(TNtextUtil.Companion.setTNText(mMeeting.getTypeTitle()));
        txtDescription.setText(TNtextUtil.Companion.setTNText(mMeeting.getDescription()));

        fabWatchReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.INSTANCE.logMeetingStart(mMeeting.getTypeTitle());
                final String source = mMeeting.getSource();
                // The watch call's result is not used, and opening the source below does not wait
                // for it.
                ClientAPI.getMeetingsProtocol().watchMeeting(mMeeting.getId(), new Callback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
                Analytics.INSTANCE.logPlayMeeting(mMeeting.getId());
                // A null source shows a short message, a source starting with the Router schema is
                // routed inside the app, and anything else goes to an ACTION_VIEW intent so the
                // system picks an app for the URI.
                if (source == null) {
                    Toast.makeText(activity, "Live não disponivel", Toast.LENGTH_SHORT).show();
                } else if (source.startsWith(Router.INSTANCE.getSCHEMA())) {
                    Router.INSTANCE.route(activity, source, null, true);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(source)));
                }
            }
        });

        // Clears a listener left from an earlier call, so past meetings end up with no click
        // handler on the row.
        linLayNotification.setOnClickListener(null);

        if (mMeeting.isInFuture()) {
            // Applies the switch state restored from the repository at once, setting the label
            // text and scheduling or cancelling the alarm.
            toggleAlarm();
            linLayNotification.setVisibility(View.VISIBLE);
            linLayNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row flips the switch, then reapplies the alarm
                    // state.
                    swtNotification.setChecked(!swtNotification.isChecked());
                    MeetingDetailsActivity.this.toggleAlarm();
                }
            });
            swtNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MeetingDetailsActivity.this.toggleAlarm();
                }
            });
        } else {
            linLayNotification.setVisibility(View.GONE);
        }

        fabWatchReminder.setVisibility(View.VISIBLE);

        // The loading overlay is hidden only after every view has been filled.
        initRelLayout.setVisibility(View.GONE);
    }

    private void toggleAlarm() {
        // Checked stores the enabled flag and schedules the next alarm; unchecked stores it as
        // disabled and cancels any pending alarm, and the label text follows the same state.
        if (swtNotification.isChecked()) {
            txtNotification.setText(TNtextUtil.Companion.setTNText(getResources().getString(R.string.ten_minutes_before)));
            MeetingAlarm.Companion.setAlarmEnabled(swtNotification.isChecked(), mMeeting);
            MeetingAlarm.Companion.setNextAlarm(mMeeting);

        } else {
            txtNotification.setText(TNtextUtil.Companion.setTNText(getResources().getString(R.string.desactivated)));
            MeetingAlarm.Companion.setAlarmEnabled(swtNotification.isChecked(), mMeeting);
            MeetingAlarm.Companion.cancelNextAlarm(mMeeting);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
