/*
 * Runs one timed workout session: it fetches a training plan for a plan id and day, caches each
 * exercise video on disk, then steps through the plan's items on a wall-clock timer. The JSON
 * "results" list is the schedule. Item 0 is a lead-in whose duration counts toward the total but
 * not toward progress. Each later item has the mode "exercise" or "rest". A 20 ms Timer posts
 * ticks to the UI thread, where update advances the shared millisecond counters, switches items
 * and refreshes the countdown, beeps and progress bar. Finishing or quitting shows the completion
 * panel and asks the presenter for the day's diary, so that the elapsed minutes can be appended as
 * an exercise log.
 */
package br.com.valsatro.app.activity.training;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.fasting.utils.FastingPeriodShared;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.diary.DiaryFragment;
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel;
import br.com.valsatro.app.material.screens.diary.ExerciseList;
import br.com.valsatro.app.material.screens.diary.ExerciseView;
import br.com.valsatro.app.material.screens.diary.ExercisesLog;
import br.com.valsatro.app.material.screens.diary.UpdateRecommendationResponse;
import br.com.valsatro.app.material.screens.exercises.ExercisePresenter;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.dietplan.repository.DiaryRepository;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.ExerciseChartView;
import br.com.valsatro.app.util.FullScreenVideoView;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.LocaleChangeHelper;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;
import br.com.valsatro.app.view.dialog.TNDialogConfirm;

import com.google.gson.internal.LinkedTreeMap;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Screen for one workout. It also implements ExerciseView, so the presenter can hand back the
 * diary day that the finished workout is added to.
 */
public class TrainingActivity extends AppCompatActivity implements ExerciseView {

    /**
     * Seconds before the end of a rest item when the next exercise's video starts playing and the
     * second rest panel appears.
     */
    private static final long DEFAULT_PLAY_REST = 15;
    /**
     * Divisor applied to System.currentTimeMillis() for every tick. At 1 the clock runs in real
     * time; at 2 each real second would count as 500 ms, so the workout would run twice as slow.
     */
    private static final int DEBUG_TIME_MULTIPLIER = 1;
    private ExerciseChartView downloadProgress;
    private LinearLayout linearProgressCalories;
    private View viewProgressCalories;
    private View relativePlay;
    private View relativeProgressTotal;
    private View relativeTimerHud;
    private View relativeDownload;
    private View relativeRestContainer;
    private View relativeRestParte1;
    private View relativeRestParte2;
    private View relativeNameExerciseContainer;
    private View relativeResume;
    private View relativeTraining;
    private View relativeFadeOverlay;
    private Animation fadeIn;
    private Animation fadeOut;
    private View relativeTrainingVideo;
    private View relativeTrainingComplete;
    private View viewTextViewProgressCalories;
    private MediaPlayer mediaPlayerBeep;
    private MediaPlayer mediaPlayerEndBeep;
    private TextView textviewExerciseTimer;
    private FullScreenVideoView exerciseVideoView;
    private TextView textViewDescriptionVideo;
    private TextView textViewDescriptionNextVideo;
    private TextView textViewStepExercise;
    private TextView textViewStepExerciseRest;
    private TextView textViewDescriptionRest;
    private TextView textViewCongratulationsTrainingComplete;
    private LinkedTreeMap training;
    private List<LinkedTreeMap> exercises;
    private TextView textViewProgressCalories;
    private TextView textViewTotalCalories;
    /**
     * True only while the session clock is counting. update ignores ticks while this is false, so
     * pausing, quitting and completion all stop the clock simply by clearing it.
     */
    private boolean isPlaying = false;
    private ActionBar actionBar;
    private Timer timer;
    /**
     * Duration in ms of schedule item 0. It is subtracted from currentTime wherever progress or
     * elapsed minutes are computed.
     */
    private long getReadyTime = 0;
    /**
     * Sum in ms of every item's duration, including item 0. Reaching it ends the workout.
     */
    private long totalTime = 0;
    /**
     * Milliseconds of workout elapsed since play started, summed only from ticks that arrive while
     * isPlaying is true.
     */
    private long currentTime = 0;
    /**
     * Duration in ms of the item at currentExerciseIndex, set by loadNewExercise.
     */
    private long currentExerciseTotalTime = 0;
    /**
     * Wall-clock reading (divided by DEBUG_TIME_MULTIPLIER) from the previous tick. It is updated
     * on every tick, even when paused, so a paused stretch is never added to currentTime.
     */
    private long currentSystemTime = 0;
    /**
     * Time in ms spent inside the current item, derived from currentTime minus the durations of
     * all earlier items.
     */
    private long currentExerciseCurrentTime = 0;
    private Button buttonStopTraining;
    private Button buttonDownloadVideo;
    private Button buttonStartVideo;
    /**
     * Length in ms of the fade animations. update also uses it as the window before an item ends.
     */
    private int FADE_TIME = 200;
    /**
     * Timer period in ms. Elapsed time comes from the wall clock, so late or bunched ticks do not
     * change the total.
     */
    private int FIXED_TIMESTEP = 20;
    /**
     * Count of schedule items whose mode is "exercise", computed in start. It is the denominator
     * of the "n/total" step labels.
     */
    private int numberTotalExercises = 0;
    /**
     * Number of exercise items entered so far. It is incremented in loadNewExercise.
     */
    private int numberCurrentExercises = 0;
    /**
     * Index into exercises of the item being played. It stays -1 until startTraining sets it to 0.
     */
    private int currentExerciseIndex = -1;
    private Button buttonPause;
    private Button buttonResumeVideo;
    private Button buttonTrainingCompleteBack;
    private Button buttonTrainingCompleteDiary;
    /**
     * Set in onResume when the session is not playing, so that the next video to finish preparing
     * stays paused. onPrepared clears it after one use.
     */
    private boolean flagVideoPause;
    private int countdownProgressCalories;
    /**
     * Elapsed minutes after the lead-in, kept current by updateTextViewProgressCalories. It
     * becomes the duration of the diary log.
     */
    private float countdownProgressCaloriesMinutos;
    private MediaPlayer mediaPlayerSilence;
    private Date date;
    private RelativeLayout viewLoading;
    /**
     * Id read from training.exercise.id in the plan JSON, 0 if absent. It is stored on the diary
     * log as the exercise detail.
     */
    private int exerciseDetailId = 0;
    private LinkedTreeMap exerciseLinkedTreeMap;
    /**
     * The plan's "key" value as text, used to tag the workout analytics events. It stays empty
     * until the plan loads.
     */
    private String key = "";

    private ExercisePresenter presenter;

    /**
     * Starts this screen for a plan. Both extras are read back by loadJson to build the request
     * path "trainings/{training_id}/{day}".
     */
    public static void open(final AppCompatActivity context, final int trainingPlanId, final int day) {
        final Intent intent = new Intent(context, TrainingActivity.class);
        intent.putExtra("training_id", trainingPlanId);
        intent.putExtra("day", day);
        context.startActivity(intent);
    }

    /**
     * Shared end path for normal completion and for quitting. It asks the presenter for the diary
     * day of getDate, then switches the layout to the completion panel with the calories figure
     * held in countdownProgressCalories.
     */
    private void addTrainingDiary() {
        this.presenter.findDiaryDay(TNUtil.INSTANCE.dateFormatToParam(this.getDate()));

        this.relativeTrainingVideo.setVisibility(View.VISIBLE);
        this.relativeResume.setVisibility(View.GONE);
        this.relativeRestContainer.setVisibility(View.GONE);
        this.relativeProgressTotal.setVisibility(View.GONE);
        this.relativeTimerHud.setVisibility(View.GONE);
        this.relativeNameExerciseContainer.setVisibility(View.GONE);
        this.relativeTrainingComplete.setVisibility(View.VISIBLE);
        this.textViewCongratulationsTrainingComplete.setText(TNtextUtil.Companion
                .setTNText(this.getString(R.string
                        .congratulations_you_trained) + " " + this.countdownProgressCalories + " " +
                        this
                                .getString(R.string.kcal)));
    }

    /**
     * Download button. When offline it only shows an alert. Otherwise it hides itself so that a
     * second tap cannot start a parallel download, then runs DownloadVideo in the background.
     */
    private void bindButtonDownload(final Activity owner) {
        this.buttonDownloadVideo = findViewById(R.id.button_download);
        this.buttonDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!TNUtil.INSTANCE.isOnline()) {
                    TNUtil.alert(owner, owner.getString(R.string.error_offline_msg));
                } else {
                    Analytics.INSTANCE.logWorkoutStart(key);
                    buttonDownloadVideo.setVisibility(View.GONE);
                    new DownloadVideo().execute();
                }
            }
        });
    }

    private void bindButtonPause() {
        this.buttonPause = this.findViewById(R.id.button_pause);
        this.buttonPause.setBackgroundResource(R.drawable.icon_pause_training);

        this.buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                TrainingActivity.this.onClickListenerPlay();
            }
        });
    }

    /**
     * Play button flow. For non-subscribers a rewarded video ad is preloaded. A tap shows the ad
     * when one is loaded, and the workout starts from onRewardedVideoClosed. With no ad loaded the
     * workout starts straight away.
     */
    private void bindButtonPlay() {
        final String adUnitId = getString(R.string.ad_unit_id_mopub_rewarded);
        // The rewarded-video listener is registered statically on the ad SDK rather than per view.
        // Of its callbacks, only the close event drives the workout; the others only log.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull final String adUnitId) {
                Log.d("TN-Ads", "onRewardedVideoLoadSuccess");
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull final String adUnitId,
                                                   @NonNull final MoPubErrorCode errorCode) {
                Log.d("TN-Ads", "onRewardedVideoLoadFailure");
            }

            @Override
            public void onRewardedVideoStarted(@NonNull final String adUnitId) {
                Log.d("TN-Ads", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull final String adUnitId,
                                                     @NonNull final MoPubErrorCode errorCode) {
                Log.d("TN-Ads", "onRewardedVideoPlaybackError");
            }

            @Override
            public void onRewardedVideoClicked(@NonNull final String adUnitId) {
                Log.d("TN-Ads", "onRewardedVideoClicked");
            }

            @Override
            public void onRewardedVideoClosed(@NonNull final String adUnitId) {
                Log.d("TN-Ads", "onRewardedVideoClosed");
                // Closing the ad, whether finished or not, is what begins the workout after an ad
                // was shown.
                TrainingActivity.this.playWorkout();
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull final Set<String> adUnitIds,
                                                 @NonNull final MoPubReward reward) {
                Log.d("TN-Ads", "onRewardedVideoCompleted");
                Analytics.INSTANCE.customEvent("Rewarded Video Completed");
            }
        });

        // Ads are requested only for non-subscribers, so a subscriber normally finds no ad loaded
        // and goes straight to playWorkout.
        if (!BillingManager.userIsSubscriber()) {
            MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        }

        this.buttonStartVideo = findViewById(R.id.button_play_start_video);
        this.buttonStartVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
                    Log.d("TN-Ads", "hasRewardedVideo");
                    if (!BillingManager.userIsSubscriber()) {
                        Analytics.INSTANCE.customEvent("Rewarded Video Show");
                        MoPubRewardedVideos.showRewardedVideo(adUnitId);
                    }
                } else {
                    Log.d("TN-Ads", "No rewardedVideo");
                    TrainingActivity.this.playWorkout();
                }
            }
        });
    }

    private void bindButtonResumeVideo() {
        this.buttonResumeVideo = this.findViewById(R.id.button_resume_training);
        this.buttonResumeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                TrainingActivity.this.onClickListenerPlay();
            }
        });
    }

    /**
     * Stop button. It asks for confirmation first. On confirm it clears isPlaying so later ticks
     * do nothing, then records the partial workout through addTrainingDiary.
     */
    private void bindButtonStopTraining() {
        this.buttonStopTraining = this.findViewById(R.id.button_stop_training);
        this.buttonStopTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final TNDialogConfirm dialog = new TNDialogConfirm(TrainingActivity.this);
                dialog.setTitle(R.string.attention);
                dialog.setMsg(TrainingActivity.this
                        .getString(R.string.out_of_your_workout_your_time_will_be_recorded_in_the_diary));
                dialog.setCancelTxt(TrainingActivity.this.getString(R.string.back));
                dialog.setConfirmTxt(TrainingActivity.this.getString(R.string.exit_training));
                dialog.setOnConfirmListener(new TNDialogConfirm.OnConfirmListener() {
                    @Override
                    public boolean onConfirm(final TNDialogConfirm dialog) {
                        TrainingActivity.this.isPlaying = false;
                        TrainingActivity.this.addTrainingDiary();
                        Analytics.INSTANCE.customEvent("Training Quit");
                        return true;
                    }

                    @Override
                    public void onCancel(final TNDialogConfirm dialog) {
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Buttons on the completion panel: one closes this screen, the other routes to the "diary"
     * destination.
     */
    private void bindButtonTrainingComplete() {
        this.buttonTrainingCompleteBack = this.findViewById(R.id.button_training_complete_back);
        this.buttonTrainingCompleteBack.setClickable(false);
        this.buttonTrainingCompleteBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                TrainingActivity.this.finish();
            }
        });

        this.buttonTrainingCompleteDiary = this.findViewById(R.id.button_training_complete_diary);
        this.buttonTrainingCompleteDiary.setClickable(false);
        this.buttonTrainingCompleteDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                RouTN.route(TrainingActivity.this, "diary");
            }
        });
    }

    /**
     * Looks up the layout containers and sets their starting visibility. The loading spinner and
     * video area are shown; the progress, resume and completion panels are hidden. Must run before
     * loadJson, whose success path toggles these views.
     */
    private void bindRelativeLayout() {
        this.viewLoading = findViewById(R.id.progressLoadingTraining);
        this.viewLoading.setVisibility(View.VISIBLE);
        this.viewProgressCalories = findViewById(R.id.view_progress_calories);
        this.viewTextViewProgressCalories = findViewById(R.id.view_progress_textview_calories);
        this.relativePlay = findViewById(R.id.relative_play_start_video);
        this.relativeProgressTotal = findViewById(R.id.relative_progress_total);
        this.relativeProgressTotal.setVisibility(View.GONE);
        this.relativeTimerHud = findViewById(R.id.relative_timer_hud);
        this.relativeTimerHud.setVisibility(View.VISIBLE);
        this.relativeRestContainer = findViewById(R.id.relative_rest_container);
        this.relativeRestParte1 = findViewById(R.id.relative_rest_part_1);
        this.relativeRestParte2 = findViewById(R.id.relative_rest_part_2);
        this.relativeResume = findViewById(R.id.relative_resume);
        this.relativeResume.setVisibility(View.GONE);
        this.relativeTrainingComplete = findViewById(R.id.relative_training_complete);
        this.relativeTrainingComplete.setVisibility(View.GONE);
        this.relativeNameExerciseContainer = findViewById(R.id.relative_exercise);
        this.relativeTraining = findViewById(R.id.training);
        this.relativeTrainingVideo = findViewById(R.id.relative_training_videos);
        this.relativeTrainingVideo.setVisibility(View.VISIBLE);
        this.relativeFadeOverlay = findViewById(R.id.fade_overlay);
        this.relativeDownload = findViewById(R.id.relative_download_video);
    }

    private void bindTextView() {
        this.textviewExerciseTimer = (TextView) findViewById(R.id.textExerciseTimer);
        this.textViewDescriptionVideo = (TextView) findViewById(R.id.textView_name_exercise);
        this.textViewDescriptionNextVideo = (TextView) findViewById(R.id.textView_name_next_exercise);
        this.textViewDescriptionRest = (TextView) findViewById(R.id.textView_rest_description);
        this.textViewCongratulationsTrainingComplete = findViewById(R.id.textView_congratulations_training_complete);
        this.textViewStepExercise = findViewById(R.id.textView_step_exercise_in_exercise);
        this.textViewStepExerciseRest = findViewById(R.id.textView_step_exercise_in_rest);
        this.textViewProgressCalories = findViewById(R.id.textview_progress_calories);
        this.textViewTotalCalories = findViewById(R.id.textview_total_calories);
    }

    /**
     * Plays a cached video. The cache file name is the URL's last path segment, so "a/b/clip.mp4"
     * plays cacheDir/clip.mp4, the same name that checkIfVideoIsDownloaded tests and DownloadVideo
     * writes. stopPlayback comes first so the previous clip is released before the new path is
     * set.
     */
    private void bindVideo(final VideoView videoView, final String url) {
        final String[] path = url.split("/");
        final String videoName = path[path.length - 1];
        final String caminho = this.getApplicationContext().getCacheDir().getAbsolutePath() + '/' + videoName;

        videoView.stopPlayback();
        videoView.setVideoPath(caminho);
        videoView.start();
    }

    /**
     * Called from update once currentTime reaches totalTime. Setting currentTime to exactly
     * totalTime makes the final calories text reflect the full session before the completion panel
     * takes it.
     */
    private void completedTraining() {
        Analytics.INSTANCE.customEvent("Training Completed");
        Analytics.INSTANCE.logWorkoutComplete(key);
        this.exerciseVideoView.pause();
        this.isPlaying = false;
        this.currentTime = this.totalTime;
        this.updateTextViewProgressCalories();
        this.addTrainingDiary();
    }

    /**
     * Only acts during a rest item, where the next exercise's video is loaded but held. Example
     * with DEFAULT_PLAY_REST 15: timeLeft 20000 keeps it paused, timeLeft 15000 or less starts it,
     * so the clip previews in the last 15 seconds of the rest.
     */
    private void controllerPlayRest(long timeLeft) {
        if (JsonUtil.getString(this.exercises.get(this.currentExerciseIndex), "mode").equals("rest")) {
            final boolean videoPlaying = this.exerciseVideoView.isPlaying();
            if (timeLeft <= DEFAULT_PLAY_REST * 1000) {
                if (!videoPlaying) {
                    this.exerciseVideoView.start();
                }
            } else if (videoPlaying) {
                this.exerciseVideoView.pause();
            }
        }
    }

    private void fadeOutContainer() {
    }

    private void fadeInContainer() {
    }

    /**
     * Diary date for this workout, read once from the intent's PARAM_DATE extra as epoch
     * milliseconds. With no extra, the -1 default means the current date. The result is cached in
     * the date field.
     */
    private Date getDate() {
        if (this.date == null) {
            final long dateMilis = this.getIntent().getLongExtra(DiaryFragment.Companion.getPARAM_DATE(), -1);
            this.date = dateMilis == -1 ? new Date() : new Date(dateMilis);
        }
        return this.date;
    }

    /**
     * Scans forward from the current index for the first later item that has a "video" key,
     * skipping items without one. It returns null when no such item remains.
     */
    private LinkedTreeMap getNextExercise() {
        int i = this.currentExerciseIndex;
        do {
            i++;
            if (i >= this.exercises.size()) {
                return null;
            }
        } while (!this.exercises.get(i).containsKey("video"));
        return this.exercises.get(i);
    }

    private float getValorCalories(final float countdownSeconds) {
        Profile.getProfile().getWeight();
        final float calories = 88;
        return calories;
    }

    /**
     * Cache file name for a video URL: the part after the last "/", so "a/b/clip.mp4" gives
     * "clip.mp4". Two URLs ending in the same name map to one file.
     */
    private String getVideoName(final String videoURL) {
        final String[] partesURL = videoURL.split("/");
        return partesURL[partesURL.length - 1];
    }

    private void hideContainer(final View container) {
        container.setVisibility(View.GONE);
    }

    /**
     * Fetches the plan asynchronously. OkHttp calls back on a worker thread, so the body is read
     * there and all field and view updates are posted to the UI thread. start runs only when the
     * map has "success" true and a "results" list.
     */
    private void loadJson() {
        ClientAPI.getUrl("trainings/" + this.getIntent().getIntExtra("training_id", 0) + '/' + this.getIntent()
                .getIntExtra("day", 0), new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                TrainingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TrainingActivity.this.displayError(e);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body is read before the status check and off the UI thread. The response
                // body can only be consumed once, and reading it on the main thread could block
                // the UI.
                final String body = response.body().string();
                if (response.code() == 200) {

                    TrainingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final LinkedTreeMap map = JsonUtil.fromString(body);
                            // Nested lookup of training.exercise.id with 0 as the default. It is
                            // cast from double because JSON numbers are parsed as doubles here.
                            TrainingActivity.this.exerciseDetailId = (int) JsonUtil.getDouble(JsonUtil
                                    .getObject(JsonUtil
                                            .getObject(map, "training"), "exercise"), "id", 0);
                            TrainingActivity.this.training = JsonUtil.getObject(map, "training");
                            if (TrainingActivity.this.training != null) {
                                TrainingActivity.this.key = TrainingActivity.this.training.get("key") + "";
                            }
                            TrainingActivity.this.exerciseLinkedTreeMap = JsonUtil.getObject
                                    (TrainingActivity.this.training, "exercise");
                            TrainingActivity.this.exercises = JsonUtil.getList(map, "results");
                            if (map != null && map.size() > 0) {
                                final boolean success = JsonUtil.getBoolean(map, "success", false);
                                TrainingActivity.this.exercises = JsonUtil.getList(map, "results");

                                if (success && TrainingActivity.this.exercises != null) {
                                    TrainingActivity.this.start();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Prepares the item at currentExerciseIndex: stores its duration in ms and swaps between the
     * exercise and rest panels. An exercise item bumps the step counter and plays its own video. A
     * rest item shows the upcoming step, for example "3/5" after two exercises, and loads the next
     * video paused for controllerPlayRest to start later.
     */
    private void loadNewExercise() {
        final String mode = JsonUtil.getString(this.exercises.get(this.currentExerciseIndex), "mode");
        this.currentExerciseTotalTime = JsonUtil.getLong(this.exercises.get(this.currentExerciseIndex), "duration",
                (long) 0) * 1000;
        if (mode.equals("exercise")) {
            this.numberCurrentExercises++;
            this.textViewStepExercise.setText(TNtextUtil.Companion.setTNText(this.numberCurrentExercises + "/" + this
                    .numberTotalExercises));
            this.showContainer(this.relativeNameExerciseContainer);
            this.hideContainer(this.relativeRestContainer);

            final LinkedTreeMap exercise = this.exercises.get(this.currentExerciseIndex);
            this.bindVideo(this.exerciseVideoView, JsonUtil.getString(exercise, "video"));
            this.textViewDescriptionVideo.setText(TNtextUtil.Companion.setTNText(JsonUtil
                    .getString(exercise, "description")));
        } else if (mode.equals("rest")) {
            // Rest shows the number of the exercise that comes next, hence the +1 without
            // incrementing the counter.
            this.textViewStepExerciseRest.setText(TNtextUtil.Companion.setTNText((this.numberCurrentExercises + 1) + "/" + this
                    .numberTotalExercises));
            this.showContainer(this.relativeRestContainer);
            this.hideContainer(this.relativeNameExerciseContainer);
            this.bindVideo(this.exerciseVideoView, JsonUtil.getString(this.getNextExercise(), "video"));
            // Paused right after start so the next exercise's clip waits until the last
            // DEFAULT_PLAY_REST seconds of the rest. onPrepared may still start it, since
            // flagVideoPause is normally false while playing.
            this.exerciseVideoView.pause();
            this.textViewDescriptionNextVideo.setText(TNtextUtil.Companion.setTNText(JsonUtil
                    .getString(this.getNextExercise(), "description")));
            this.textViewDescriptionRest.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(this.exercises
                    .get(this.currentExerciseIndex), "description")));
        }
    }

    /**
     * Shared by the pause and resume buttons: it toggles between the two states based on
     * isPlaying.
     */
    private void onClickListenerPlay() {
        if (this.isPlaying) {
            this.onListenerPause();
        } else {
            this.onListenerPlay();
        }
    }

    /**
     * Pausing only clears isPlaying and stops the video. The Timer keeps ticking, but update
     * returns early, so no time accrues until onListenerPlay.
     */
    private void onListenerPause() {
        this.buttonPause.setClickable(false);
        this.exerciseVideoView.pause();
        this.isPlaying = false;
        this.relativeResume.setVisibility(View.VISIBLE);
    }

    private void onListenerPlay() {
        this.buttonPause.setClickable(true);
        this.exerciseVideoView.start();
        this.isPlaying = true;
        this.relativeResume.setVisibility(View.GONE);
    }

    /**
     * Entry point once the play button (and any ad) is done: it starts the session clock, then
     * logs the start events with the plan key.
     */
    private void playWorkout() {
        this.startTraining();
        Analytics.INSTANCE.customEvent("Training Start");
        Analytics.INSTANCE.logWorkoutPlay(key);
    }

    private void showContainer(final View container) {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once the plan is loaded. It chooses between the download panel and the play button
     * depending on whether every video is cached. It then derives totals from the schedule,
     * prepares the sounds and fades, and starts the Timer. The Timer runs from here on, but update
     * does nothing until startTraining sets isPlaying.
     */
    private void start() {
        this.viewLoading.setVisibility(View.GONE);
        this.relativePlay.setVisibility(View.VISIBLE);
        if (this.checkIfAllVideosAreDownloaded()) {
            this.relativeDownload.setVisibility(View.GONE);
            this.buttonStartVideo.setVisibility(View.VISIBLE);
        } else {
            this.relativeDownload.setVisibility(View.VISIBLE);
            this.buttonStartVideo.setVisibility(View.GONE);
        }
        // Every prepared clip is looped, because an item can last longer than its video.
        // flagVideoPause lets a clip prepared after returning to a paused screen stay paused; the
        // flag is cleared after that single use.
        this.exerciseVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.setLooping(true);
                if (!TrainingActivity.this.flagVideoPause) {
                    TrainingActivity.this.exerciseVideoView.start();
                } else {
                    TrainingActivity.this.exerciseVideoView.pause();
                    TrainingActivity.this.flagVideoPause = false;
                }
            }
        });
        this.relativeTraining.setSystemUiVisibility(0x00000F06);
        this.hideContainer(this.relativeNameExerciseContainer);
        this.hideContainer(this.relativeRestContainer);

        this.downloadProgress = findViewById(R.id.download_progress);

        // Item 0 is treated as the lead-in. Its duration is kept apart so progress and calories
        // start counting after it.
        this.getReadyTime = JsonUtil.getInt(this.exercises.get(0), "duration", 0) * 1000;

        this.totalTime = 0;
        // Worked example: durations 10, 30, 20, 30 s with modes lead-in, exercise, rest, exercise.
        // This gives totalTime 90000, getReadyTime 10000, numberTotalExercises 2, and 80 seconds
        // of training for the total figure below.
        for (final LinkedTreeMap exercise : this.exercises) {
            this.totalTime += JsonUtil.getInt(exercise, "duration", 0) * 1000;
            if (JsonUtil.getString(exercise, "mode").equals("exercise")) {
                this.numberTotalExercises++;
            }
        }

        final float totalTrainingTimeInSeconds = (float) ((this.totalTime - this.getReadyTime) / (long) 1000);
        final int totalCaloriesBurn = Math.max((int) this.getValorCalories(totalTrainingTimeInSeconds), 0);

        this.textViewTotalCalories.setText(TNtextUtil.Companion
                .setTNText(this.getString(R.string.total) + " " + totalCaloriesBurn + " " +
                        this.getString(R.string.kcal)));

        // The looping silence player starts here and is stopped and released only in onDestroy.
        this.mediaPlayerSilence = MediaPlayer.create(this, R.raw.silence);
        this.mediaPlayerSilence.setLooping(true);
        this.mediaPlayerSilence.start();

        // Beep players are created once and restarted by updateExerciseTimer, not recreated on
        // each beep.
        this.mediaPlayerEndBeep = MediaPlayer.create(this, R.raw.beep_countdown_end);
        this.mediaPlayerBeep = MediaPlayer.create(this, R.raw.beep_countdown);

        this.fadeIn = new AlphaAnimation(0, 1);
        this.fadeIn.setInterpolator(new DecelerateInterpolator());
        this.fadeIn.setDuration(this.FADE_TIME);
        this.fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation arg0) {
                TrainingActivity.this.relativeFadeOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(final Animation arg0) {
            }

            @Override
            public void onAnimationEnd(final Animation arg0) {
            }
        });

        this.fadeOut = new AlphaAnimation(1, 0);
        this.fadeOut.setInterpolator(new AccelerateInterpolator());
        this.fadeOut.setDuration(this.FADE_TIME);
        // The fade-out begins 20 ms late, one timer step.
        this.fadeOut.setStartOffset(0 + 20);
        this.fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(final Animation arg0) {
                TrainingActivity.this.relativeFadeOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(final Animation arg0) {
            }

            @Override
            public void onAnimationStart(final Animation arg0) {
                TrainingActivity.this.relativeFadeOverlay.setVisibility(View.VISIBLE);
            }
        });

        // Each tick measures real elapsed time since the previous tick, so the count stays
        // accurate even if ticks arrive late. The Runnable hop is needed because update touches
        // views, and TimerTask runs on the Timer's own thread.
        this.timer = new Timer();
        this.currentSystemTime = System.currentTimeMillis() / DEBUG_TIME_MULTIPLIER;
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                TrainingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final long currentTime = System.currentTimeMillis() / DEBUG_TIME_MULTIPLIER;
                        final long elapsedTime = currentTime - TrainingActivity.this.currentSystemTime;
                        TrainingActivity.this.update(elapsedTime);
                        TrainingActivity.this.currentSystemTime = currentTime;
                    }
                });
            }
        }, 0, this.FIXED_TIMESTEP);
    }

    /**
     * Resets the schedule to item 0 and marks the session as playing, then loads that item. The
     * first tick after this starts accruing time from currentTime's current value.
     */
    private void startTraining() {
        this.relativePlay.setVisibility(View.GONE);
        this.relativeTimerHud.setVisibility(View.VISIBLE);
        this.relativeProgressTotal.setVisibility(View.VISIBLE);
        this.isPlaying = true;
        this.buttonPause.setBackgroundResource(R.drawable.icon_pause_training);
        this.currentExerciseIndex = 0;
        this.loadNewExercise();
        this.fadeOutContainer();
    }

    /**
     * Core tick. It adds elapsed to currentTime and recomputes time within the current item from
     * the durations of all earlier items. It ends the workout when the total is reached, or
     * otherwise advances to the next item when the current one is used up. The completion check
     * comes first, so the index is never moved past the last item.
     */
    private void update(final long elapsedTime) {
        if (!this.isPlaying) {
            return;
        }
        this.currentTime += elapsedTime;
        int tempoExerciciosAnteriores = 0;
        // Example with durations 10, 30, 20 s and currentExerciseIndex 2: the earlier items sum to
        // 40000 ms, so currentTime 45000 means 5000 ms into the rest item.
        for (int i = 0; i < this.currentExerciseIndex; i++) {
            tempoExerciciosAnteriores += JsonUtil.getLong(this.exercises.get(i), "duration", (long) 0) * 1000;
        }
        this.currentExerciseCurrentTime = this.currentTime - tempoExerciciosAnteriores;
        if (this.currentTime >= this.totalTime) {
            this.completedTraining();
            return;
        }
        final long currentExerciseTotalTimeLeft = this.currentExerciseTotalTime - this.currentExerciseCurrentTime;
        if (currentExerciseTotalTimeLeft < this.FADE_TIME && this.FADE_TIME - currentExerciseTotalTimeLeft <=
                elapsedTime) {
            this.fadeInContainer();
        }
        this.controllerPlayRest(currentExerciseTotalTimeLeft);
        // At most one item is advanced per tick, and any overshoot stays in currentTime. The next
        // tick recomputes the offset into the new item from the summed durations, so no time is
        // lost.
        if (this.currentExerciseCurrentTime >= this.currentExerciseTotalTime) {
            this.currentExerciseIndex++;
            this.loadNewExercise();
            this.fadeOutContainer();
        }
        this.updateExerciseTimer();
        this.updateProgressCalories();
        this.updateTextViewProgressCalories();
    }

    /**
     * Countdown shown as whole seconds left plus one, so 2500 ms left displays 3 and 0 to 999 ms
     * displays 1. The value is never zero while an item runs. The previous value is read back from
     * the text view to detect when the number changes.
     */
    private void updateExerciseTimer() {
        final int exerciseCountdownSeconds = Math.max((int) ((this.currentExerciseTotalTime - this
                .currentExerciseCurrentTime) / (long) 1000), 0);

        // The timer text must already parse as an integer before the first tick, otherwise
        // parseInt throws.
        final int countdownLastValue = Integer.parseInt(this.textviewExerciseTimer.getText().toString());

        // Beeps only when the shown number changes and the old one was 3 or less. Dropping from 3
        // to 2 or from 2 to 1 plays the countdown beep. A rise, such as 1 jumping to 30 when a 30
        // s item begins, plays the end beep.
        if (countdownLastValue <= 3 && exerciseCountdownSeconds + 1 != countdownLastValue) {
            if (exerciseCountdownSeconds + 1 > countdownLastValue) {
                this.mediaPlayerEndBeep.start();
            } else {
                this.mediaPlayerBeep.start();
            }
        }

        // During rest the second panel, which holds the next exercise, appears once the shown
        // countdown reaches DEFAULT_PLAY_REST. Example: with 15, the display shows 15 when under
        // 15000 ms remain. The video start repeats controllerPlayRest's check.
        if (JsonUtil.getString(this.exercises.get(this.currentExerciseIndex), "mode").equals("rest")) {
            if (exerciseCountdownSeconds + 1 <= DEFAULT_PLAY_REST) {
                final boolean videoPlaying = this.exerciseVideoView.isPlaying();
                if (!videoPlaying) {
                    this.exerciseVideoView.start();
                }
                this.relativeRestParte2.setVisibility(View.VISIBLE);
                this.relativeRestParte1.setVisibility(View.VISIBLE);
            } else {
                this.relativeRestParte1.setVisibility(View.VISIBLE);
                this.relativeRestParte2.setVisibility(View.GONE);
            }
        }
        this.textviewExerciseTimer.setText("" + (exerciseCountdownSeconds + 1));
    }

    private void updateProgressCalories() {
        // The layout height is read on every tick, so the bar tracks its column even if the column
        // is resized.
        this.linearProgressCalories = findViewById(R.id.linear_progress_calories);
        final int linearHeight = this.linearProgressCalories.getHeight();
        final long totalTrainTime = this.totalTime - this.getReadyTime;
        // Bar height as a share of the training span. Example: currentTime 50000, get-ready 5000,
        // total 95000 gives 45000/90000 = 50%, so 150 px in a 300 px column. Time in the get-ready
        // item is left out, as it is from the span, so the bar fills at the end. The clamp
        // below keeps it inside the column.
        int height = (int) (Math.max(this.currentTime - this.getReadyTime, 0) * (float) 100 / totalTrainTime * linearHeight / (float) 100);
        final ViewGroup.LayoutParams params = this.viewProgressCalories.getLayoutParams();
        height = height <= linearHeight ? height : linearHeight;
        params.height = height;
        this.viewProgressCalories.setLayoutParams(params);
        // The text holder gets the same layout params object, so the kcal label rises together
        // with the bar.
        this.viewTextViewProgressCalories.setLayoutParams(params);
    }

    /**
     * Elapsed training seconds exclude the lead-in and are clamped at 0. Example: currentTime
     * 130000 with getReadyTime 10000 gives 120 s, so 2.0 minutes is stored for the diary log.
     */
    private void updateTextViewProgressCalories() {
        final long progressCaloriesTime = this.currentTime - this.getReadyTime;
        final float currentTrainingCountdownTime = Math.max(progressCaloriesTime, (long) 0) / (float) 1000;
        this.countdownProgressCalories = Math.max((int) this.getValorCalories(currentTrainingCountdownTime), 0);
        this.countdownProgressCaloriesMinutos = Math.max(currentTrainingCountdownTime / (float) 60, 0);
        this.textViewProgressCalories.setText(TNtextUtil.Companion
                .setTNText(this.countdownProgressCalories + " " + this
                        .getString(R.string.kcal)));
    }

    @Override
    protected void attachBaseContext(final Context base) {
        // Wraps the base context with the app's locale before the activity uses it. A null base is
        // passed through unchanged.
        super.attachBaseContext(base != null ? LocaleChangeHelper.INSTANCE.setLocale(base) : base);
    }

    /**
     * True when no schedule item with a video is missing its cached file, which includes a plan
     * with no videos at all.
     */
    public boolean checkIfAllVideosAreDownloaded() {
        return this.getNotDownloadedVideos().size() == 0;
    }

    /**
     * A video counts as downloaded when a file with its last URL segment exists in the cache dir.
     * DownloadVideo deletes partial files on a failed transfer so that they do not pass this
     * check.
     */
    public boolean checkIfVideoIsDownloaded(final String videoURL) {
        final String videoName = this.getVideoName(videoURL);
        final File file = new File(this.getApplicationContext().getCacheDir().getAbsolutePath() + '/' + videoName);
        return file.exists();
    }

    /**
     * Errors are not shown here. They are posted on the EventBus as a dialog-error event carrying
     * the mapped error code.
     */
    @Override
    public void displayError(final Throwable error) {
        EventBus.getDefault()
                .post(new BusEvent(DialogHelper.Static_2.errorCode(error), ValsaTroApplication
                        .DIALOG_ERROR_BUS_EVENT_NAME));
    }

    /**
     * Returns one exercise per distinct missing video URL, in schedule order. Items without a
     * "video" value, repeated URLs and files already cached are skipped, so two items sharing a
     * clip lead to one download.
     */
    public List<LinkedTreeMap> getNotDownloadedVideos() {
        final List<LinkedTreeMap> videos = new ArrayList<>();
        final List<String> list = new ArrayList<>();
        for (final LinkedTreeMap exercise : this.exercises) {
            final String videoURL = JsonUtil.getString(exercise, "video");
            if (videoURL != null && !list.contains(videoURL) && !this.checkIfVideoIsDownloaded(videoURL)) {
                videos.add(exercise);
                list.add(videoURL);
            }
        }
        return videos;
    }

    /**
     * Adds up the content lengths reported by the server for each missing video, opening one
     * connection per URL. It does network I/O, so it is called from DownloadVideo.doInBackground.
     * A URL that fails to open is logged and contributes nothing to the sum.
     */
    public long getNotDownloadedVideosSize() {
        final List<String> visitedLinks = new ArrayList<>();
        long size = 0;
        final List<LinkedTreeMap> exerciseList = this.getNotDownloadedVideos();
        for (final LinkedTreeMap exercise : exerciseList) {
            try {
                final String linkURL = JsonUtil.getString(exercise, "video");
                final URL url = new URL(linkURL);
                final URLConnection ucon = url.openConnection();
                size += ucon.getContentLength();
                if (ucon instanceof HttpURLConnection) {
                    ((HttpURLConnection) ucon).disconnect();
                }
                visitedLinks.add(linkURL);
            } catch (final MalformedURLException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * While a workout is playing, back pauses it and shows the resume panel instead of leaving; a
     * second back then exits.
     */
    @Override
    public void onBackPressed() {
        if (this.isPlaying) {
            this.onListenerPause();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        this.setContentView(R.layout.activity_training_tn);
        this.actionBar = this.getSupportActionBar();
        if (this.actionBar != null) {
            this.actionBar.setShowHideAnimationEnabled(false);
            this.actionBar.hide();
        }
        presenter = new ExercisePresenter(
                new ThreadExecutor(Schedulers.io()),
                new PostThreadExecutor(AndroidSchedulers.mainThread()),
                this,
                new DiaryRepository()
        );

        this.bindRelativeLayout();
        this.bindButtonResumeVideo();
        this.bindButtonStopTraining();
        this.bindTextView();
        this.bindButtonPause();
        this.bindButtonTrainingComplete();
        this.bindButtonDownload(this);
        this.bindButtonPlay();

        Analytics.INSTANCE.customEvent("Training Open");

        this.setTitle(R.string.menu_item_my_diet);
        this.exerciseVideoView = (FullScreenVideoView) this.findViewById(R.id.videoView);
        this.exerciseVideoView.setClickable(false);
        this.loadJson();
    }

    /**
     * Releases the three sound players and cancels the Timer. Without the cancel, ticks would keep
     * posting update calls after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mediaPlayerSilence != null) {
            this.mediaPlayerSilence.stop();
            this.mediaPlayerSilence.release();
        }
        if (this.mediaPlayerBeep != null) {
            this.mediaPlayerBeep.release();
        }
        if (this.mediaPlayerEndBeep != null) {
            this.mediaPlayerEndBeep.release();
        }
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Leaving the foreground pauses a running workout. Only pause is applied; the user must resume
     * by hand.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.isPlaying) {
            this.onListenerPause();
        }
    }

    /**
     * When the screen returns paused, the next video to finish preparing is kept paused instead of
     * auto-starting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.menu_item_my_diet);
        if (!this.isPlaying) {
            this.flagVideoPause = true;
        } else {
            this.flagVideoPause = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.isPlaying) {
            this.onListenerPause();
        }
    }

    /**
     * System UI flags are reapplied each time the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            this.relativeTraining.setSystemUiVisibility(0x00001706);
        }

    }

    @Override
    public void setExerciseAmount(@NotNull final UpdateRecommendationResponse exerciseAmount, final int calories) {

    }

    @Override
    public void setExerciseList(@NotNull final ExerciseList exerciseList) {

    }

    /**
     * Receives the diary day requested by addTrainingDiary and appends a log stamped with the
     * current time. The log's duration is the elapsed minutes and its detail id is the plan's
     * exercise id. The day is then sent back through presenter.addExercise. Nothing is done if the
     * screen is already finishing.
     */
    @Override
    public void setExerciseRealizedList(@NotNull final DiaryHomeModel exerciseRealizedList) {
        if (this.isFinishing()) {
            return;
        }
        if (exerciseRealizedList != null) {

            final ExercisesLog exerciseLog = new ExercisesLog();
            final Calendar now = Calendar.getInstance();
            exerciseLog.setDate(FastingPeriodShared.Static.localCalendarToInstant(now));
            exerciseLog.setDuration(countdownProgressCaloriesMinutos);
            exerciseLog.getExerciseDetail().setId(exerciseDetailId);

            // A day with no exercise list gets a new list holding just this log; otherwise the log
            // is appended to the existing list.
            if (exerciseRealizedList.getExercises() == null) {
                final List<ExercisesLog> exercises = new ArrayList<>();
                exercises.add(exerciseLog);
                exerciseRealizedList.setExercises(exercises);
            } else {
                // add exercise to Diary
                exerciseRealizedList.getExercises().add(exerciseLog);
            }

            presenter.addExercise(exerciseRealizedList);

        }
    }

    @Override
    public void addExercise(@NotNull final DiaryHomeModel withExercise) {

    }

    @Override
    public void deleteExercise(@NotNull final DiaryHomeModel withoutExercise) {

    }

    /**
     * Background download of every missing video into the cache dir, publishing a combined
     * percentage to the download chart. The total is measured first by getNotDownloadedVideosSize,
     * then each file is streamed in 1 KB chunks. On completion the download panel is swapped for
     * the start button.
     */
    public class DownloadVideo extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Total expected bytes across all missing videos, used as the denominator for the
            // progress of every file.
            final long tamanhoDownloads = TrainingActivity.this.getNotDownloadedVideosSize();
            long downloadSize = 0;
            final List<LinkedTreeMap> exerciseList = TrainingActivity.this.getNotDownloadedVideos();
            for (final LinkedTreeMap exercise : exerciseList) {
                final String videoURL = JsonUtil.getString(exercise, "video");
                if (videoURL != null) {
                    final String videoName = TrainingActivity.this.getVideoName(videoURL);
                    try {
                        // The cache dir is created if needed, before any file is written into it.
                        final File dirteste = new File(TrainingActivity.this.getApplicationContext().getCacheDir()
                                .getAbsolutePath());
                        if (!dirteste.exists()) {
                            dirteste.mkdirs();
                        }
                        final File novoFile = new File(dirteste, videoName);
                        // A file that appeared since the list was built is not fetched again.
                        if (!novoFile.exists()) {
                            final URL url = new URL(videoURL);
                            final URLConnection ucon = url.openConnection();
                            final InputStream is = ucon.getInputStream();
                            try {
                                final FileOutputStream fileOutput = new FileOutputStream(novoFile);
                                try {
                                    novoFile.setReadable(true);
                                    final byte[] buffer = new byte[1024];
                                    int bufferLength = 0;
                                    while ((bufferLength = is.read(buffer)) != -1) {
                                        fileOutput.write(buffer, 0, bufferLength);
                                        downloadSize += bufferLength;
                                        // Progress is published only when the total is positive,
                                        // which avoids dividing by zero. It is capped at 100 in
                                        // case the server reported less than was received.
                                        // Example: 3,000,000 of 12,000,000 bytes gives 25.
                                        if (tamanhoDownloads > 0) {
                                            final int percentage = (int) Math.min(downloadSize * 100 / tamanhoDownloads, 100);
                                            this.publishProgress(new Integer[]{percentage});
                                        }
                                    }
                                    fileOutput.flush();
                                } finally {
                                    fileOutput.close();
                                }
                            } catch (final IOException e) {
                                novoFile.delete();
                                throw e;
                            } finally {
                                is.close();
                            }
                        }
                    } catch (final IOException e1) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            TrainingActivity.this.relativeDownload.setVisibility(View.GONE);
            TrainingActivity.this.buttonStartVideo.setVisibility(View.VISIBLE);
            Analytics.INSTANCE.customEvent("Training Downloaded");
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
            TrainingActivity.this.downloadProgress.setPercentage(values[0]);
        }
    }
}
