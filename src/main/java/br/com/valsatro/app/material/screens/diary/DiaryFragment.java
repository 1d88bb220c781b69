/*
 * Shows one day of the diary: a date header with previous, next and picker navigation, bars for
 * energy and each macronutrient, a macro pie chart, a water glass with a wave animation, an
 * exercise gauge, meal cards and, when the google_fit resource flag is on, a Google Fit line with
 * distance, calories and steps. The shown day lives in dateCurrent, and a full redraw goes through
 * update(), which reads every figure for that day from DiaryHelper. On resume and on each date
 * change, getDiaryData() fetches the day from the server, updateLocalData() writes it into the
 * local tables on the network thread, and update() is then posted to the UI thread. A
 * ViewDayDistanceTask reads the day's Fit history in the background and sums it into the fit_
 * fields. It then posts those totals to the server and redraws the energy figures that depend on
 * burned calories.
 */
package br.com.valsatro.app.material.screens.diary;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.data.ValsatroDatabase;
import br.com.valsatro.app.activity.diary.CardMealsFragment;
import br.com.valsatro.app.activity.diary.DiaryOverlayMenuFragment;
import br.com.valsatro.app.activity.diary.ManagerLocationActivity;
import br.com.valsatro.app.activity.diary.TimePicker;
import br.com.valsatro.app.activity.diary.TimePickerSelect;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.banner.BannerManager;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.helpers.DiaryHelper;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Exercise;
import br.com.valsatro.app.model.ExerciseLog;
import br.com.valsatro.app.model.FoodLog;
import br.com.valsatro.app.model.WaterLog;
import br.com.valsatro.app.model.consts.NutritionalInfoType;
import br.com.valsatro.app.util.AnimatorUtils;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.ExerciseChartView;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ViewUtils;
import br.com.valsatro.app.view.FoodLogChartView;

import com.gelitenight.waveview.library.WaveView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.mopub.mobileads.MoPubView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;

import retrofit.RetrofitError;

/**
 * Serves as the single click listener for the date arrows, the date label and the water and
 * exercise cards, all routed by view id in onClick.
 */
@SuppressWarnings("deprecation")
public class DiaryFragment extends ScreenFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Indexes into clickChartflags, one slot per bar, so each bar keeps its own toggle state.
     * ENERGY_CHART is the fifth slot, which matches the five-element array allocated in
     * onCreateView.
     */
    private static final int FIBER_CHART = 0;
    private static final int CARB_CHART = 1;
    private static final int PROT_CHART = 2;
    private static final int FAT_CHART = 3;
    private static final int ENERGY_CHART = 4;
    /**
     * Keys shared with other screens for intents and bundles. PARAM_DATE carries a day as epoch
     * milliseconds, both in the launch intent read by getDateCurrent() and in the saved state read
     * by onCreateView.
     */
    public static final String PARAM_FOOD = "diary_food";
    public static final String PARAM_FOOD_LOG = "diary_food_log";
    public static final String PARAM_SUGGEST = "suggest_food";
    public static final String PARAM_START_WIZARD = "diary_start_wizard";
    public static final String PARAM_DATE = "diary_date";
    public static final String PARAM_MEAL = "diary_meal";
    public static final String PARAM_FOOD_IBGE = "diary_food_ibge";
    public static final String PARAM_FOOD_AMOUNT = "diary_food_amount";
    public static final String IS_RECIPE_FOOD = "diary_recipe_food";
    /**
     * Single instance through which callers reach the keys and open() via getter-style methods.
     */
    public static final Companion Companion = new Companion();

    /** The keys and open() as the Kotlin-style callers reach them. */
    public static final class Companion {
        public String getPARAM_DATE() { return PARAM_DATE; }
        public String getPARAM_MEAL() { return PARAM_MEAL; }
        public String getPARAM_FOOD() { return PARAM_FOOD; }
        public String getPARAM_FOOD_LOG() { return PARAM_FOOD_LOG; }
        public String getPARAM_FOOD_IBGE() { return PARAM_FOOD_IBGE; }
        public String getIS_RECIPE_FOOD() { return IS_RECIPE_FOOD; }
        public String getPARAM_START_WIZARD() { return PARAM_START_WIZARD; }
        public String getPARAM_SUGGEST() { return PARAM_SUGGEST; }
        /**
         * Forwards to the static open(), so both entry points build the same intent.
         */
        public void open(AppCompatActivity activity, Date date) { DiaryFragment.open(activity, date); }
    }

    private MoPubView adSquare;
    private View view;
    private CardMealsFragment cardMealsFragment;
    private ImageView datePrev;
    private ImageView dateNext;
    private TextView date;
    private TextView energyValue;
    private TextView energyPercent;
    private View waterIndicator;
    private TextView waterIndicatorTxt;
    private TextView waterIndicatorMsg;
    /**
     * The day on screen. It stays null until onCreateView restores it from saved state or
     * getDateCurrent() fills it from the intent or today. Most update methods read the field
     * directly and rely on update() having called getDateCurrent() first.
     */
    private Date dateCurrent;
    private FoodLogChartView chartView;
    protected DiaryOverlayMenuFragment diaryOverlay; // FABs with mainFab
    private DiaryData data;
    /**
     * Per-bar toggle read by the tap listeners in setupBarCharts. False means the label shows
     * "eaten in recommended"; true means it shows the grams missing or above.
     */
    private boolean[] clickChartflags;
    /**
     * The latest Fit read. Because an AsyncTask can execute only once, every run creates a new
     * instance, and changeDate cancels the running one before replacing it.
     */
    private ViewDayDistanceTask task;
    private GoogleApiClient googleFitApiClient;
    private boolean googleFitEnabled;
    /**
     * Map of the day's Fit totals built in onPostExecute and posted to the server. showDataSet
     * also writes into it, so it must exist before that method runs.
     */
    private LinkedTreeMap googleFitData;
    /**
     * Totals from the last Fit read of dateCurrent. They are zeroed on a date change and at the
     * start of each connected read, summed on the background thread, and read on the UI thread.
     * fit_expendedCalories feeds the energy recommendation, the burned-energy figure and the
     * energy percentage.
     */
    int fit_total_steps = 0;
    double fit_expendedCalories = 0;
    double fit_distance = 0;

    /**
     * Parsed JSON of the last diary response, used to split the body into its sections.
     */
    private LinkedTreeMap rawData;
    /**
     * Typed model of the last response for the current day, passed to the meal cards. It is null
     * after a date change until that day's response arrives; getDiaryObject() substitutes an empty
     * model for callers that need one.
     */
    private DiaryHomeModel diaryObject;

    /**
     * Opens the drawer activity with this screen selected by key and passes the day as epoch
     * milliseconds under PARAM_DATE. getDateCurrent() reads that value back from the activity's
     * intent.
     */
    public static void open(AppCompatActivity activity, Date dateCurrent) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "DiaryFragment");
        intent.putExtra("internal_key", true);
        intent.putExtra(DiaryFragment.PARAM_DATE, dateCurrent.getTime());
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_diary;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ValsaTroApplication.logTimeFromStart("Diary onCreateView Start");
        getActivity().setTitle(getString(R.string.dashboard_diary));
        // Five slots, one per chart constant. Allocating them on each view creation resets every
        // bar to its first label.
        clickChartflags = new boolean[5];
        view = inflater.inflate(R.layout.fragment_diary, container, false);
        date = (TextView) view.findViewById(R.id.diary_date);
        datePrev = (ImageView) view.findViewById(R.id.diary_date_prev);
        dateNext = (ImageView) view.findViewById(R.id.diary_date_next);
        date.setOnClickListener(this);
        datePrev.setOnClickListener(this);
        dateNext.setOnClickListener(this);

        view.findViewById(R.id.card_water).setOnClickListener(this);
        view.findViewById(R.id.card_exercise).setOnClickListener(this);
        energyValue = (TextView) view.findViewById(R.id.diary_energy_value);
        energyPercent = (TextView) view.findViewById(R.id.diary_energy_percent);
        waterIndicator = view.findViewById(R.id.diary_water_indicator);
        waterIndicatorTxt = (TextView) view.findViewById(R.id.diary_water_value);
        waterIndicatorMsg = (TextView) view.findViewById(R.id.diary_water_msg);
        chartView = new FoodLogChartView(getActivity(), view);
        // First looked up in the activity. setupFab() then replaces it with the instance found
        // inside this fragment's own layout.
        diaryOverlay = (DiaryOverlayMenuFragment) getActivity().findViewById(R.id.diary_overlay_menu);
        cardMealsFragment = (CardMealsFragment) getChildFragmentManager()
                .findFragmentById(R.id.frag_card_meals);

        // Restoring the day here means getDateCurrent() never falls back to the intent after a
        // recreation. A stored -1 yields today.
        if (savedInstanceState != null) {
            long time = savedInstanceState.getLong(PARAM_DATE, -1);
            dateCurrent = time == -1 ? new Date() : new Date(time);
        }

        // Both helpers look up children of view, so they must run after the inflate above.
        loadAdView();
        setupFab();
        setHasOptionsMenu(true);

        // Toggles the recommendation section and flips the arrow text. Opening it also logs an
        // analytics event and schedules a chart redraw.
        view.findViewById(R.id.more_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View recommendation_content = view.findViewById(R.id.recommendation_content);
                TextView indicator = (TextView) view.findViewById(R.id.indicator);
                if (recommendation_content.getVisibility() == View.GONE) {
                    recommendation_content.setVisibility(View.VISIBLE);
                    indicator.setText("▲");
                    Analytics.INSTANCE.customEvent("Open Recommendation");

                    // The chart is redrawn 100 ms later rather than at once. The two isAdded()
                    // checks drop the work if the fragment was detached in the meantime, because
                    // getActivity() would then be null.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!isAdded()) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        updateChart();
                                    }
                                }
                            });
                        }
                    }, 100);
                }
                else {
                    recommendation_content.setVisibility(View.GONE);
                    indicator.setText("▼");
                }
            }
        });

        // The resource flag decides whether any Fit UI or client exists at all. When it is false,
        // the whole Fit block is hidden and no task is ever created.
        googleFitEnabled = ValsaTroApplication.context.getResources().getBoolean(R.bool.google_fit);
        if (googleFitEnabled) {
            // The preference is set to true when a client connects and to false when connecting
            // fails. A user who connected once therefore reconnects on the next visit without
            // tapping.
            boolean autoConnect = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getBoolean("autoConnect", false);
            if (autoConnect) {
                setupGoogleClientWithAutoManage();
                view.findViewById(R.id.enable_google_fit).setVisibility(View.GONE);
            } else {
                // Tapping enable connects when the Fit app is installed. Otherwise it opens that
                // app's store page through an ACTION_VIEW intent.
                view.findViewById(R.id.enable_google_fit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(fitInstalled()) {
                            setupGoogleClientWithAutoManage();
                        } else {
                            Intent intent_fit = new Intent(Intent.ACTION_VIEW);
                            intent_fit.setData(Uri.parse("market://details?id=com.google.android.apps.fitness"));
                            startActivity(intent_fit);
                        }
                    }
                });
            }
            // Created here but never started here. onResume, onConnected and changeDate each
            // replace it before running a read.
            task = new ViewDayDistanceTask();
        } else {
            view.findViewById(R.id.google_fit_root).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds a client for the Fit history API with read scopes for activity and location.
     * enableAutoManage ties the connection to the activity's lifecycle and starts connecting. On
     * success the preference is set and a fresh day read starts; on failure the preference is
     * cleared and a toast is shown.
     */
    private void setupGoogleClientWithAutoManage(){
        try {
            googleFitApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                    .enableAutoManage(getActivity(), 0, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            Log.e("HistoryAPI", "Failed");
                            ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit().putBoolean("autoConnect", false).apply();
                            Toast.makeText(getActivity(), getResources().getString(R.string.failed_google_fit), Toast.LENGTH_LONG).show();
                        }
                    })
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            Log.e("HistoryAPI", "Connected");
                            ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit().putBoolean("autoConnect", true).apply();
                            task = new ViewDayDistanceTask();
                            task.execute();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.e("HistoryAPI", "Suspended");
                        }
                    }).build();
        } catch (IllegalStateException e){
            if(googleFitApiClient != null && googleFitApiClient.isConnected()){
                task = new ViewDayDistanceTask();
                task.execute();
            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.failed_google_fit), Toast.LENGTH_LONG).show();
            }
            Log.d("HistoryAPI", e.getMessage());
        }
    }

    /**
     * Probes for the Fit package through the package manager. A missing package throws
     * NameNotFoundException, which turns the result to false.
     */
    @CheckResult
    public boolean fitInstalled() {
        boolean fitInstalled = true;

        try {
            ValsaTroApplication.context.getPackageManager()
                    .getPackageInfo(
                            "com.google.android.apps.fitness",
                            PackageManager.GET_ACTIVITIES
                    );

        } catch (PackageManager.NameNotFoundException e) {
            fitInstalled =  false;
        }

        return fitInstalled;
    }

    /**
     * Blanks the distance label and, if the user opted in, sets up the client again. A connection
     * then starts a new read that refills the label.
     */
    private void updateDistance(){
        ((TextView) view.findViewById(R.id.exercises_distance_value)).setText("");
        boolean autoConnect = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getBoolean("autoConnect", false);
        if(autoConnect){
            setupGoogleClientWithAutoManage();
        }
    }

    /**
     * Fills one progress bar with percent = ceil(100 * value / recommendation). For example, 45.2
     * g of 60 g gives ceil(75.33) = 76. The bar's max is 100, so any higher percent fills the bar
     * while the label still shows the real figure. With a zero recommendation the float division
     * gives Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    private void setupBarCharts(int progress_bar, int progress_text_percent, int progress_text, float value, float recommendation, final int chartType, int relLayout) {
        ProgressBar chart = (ProgressBar) view.findViewById(progress_bar);
        chart.setMax(100);

        int percent = (int) Math.ceil(100 * value / recommendation);
        // Animates from 0 to the target over one second. The direct setProgress below sets the
        // same end value.
        ObjectAnimator pb_animator = ObjectAnimator.ofInt(chart, "progress", 0, percent);
        pb_animator.setDuration(1000);
        pb_animator.setInterpolator(new AccelerateInterpolator());
        pb_animator.start();

        chart.setProgress(percent);
        final TextView tvPercent = (TextView) view.findViewById(progress_text_percent);
        tvPercent.setText(percent + "%");
        final TextView tvRemain = (TextView) view.findViewById(progress_text);
        // The energy bar passes its percent view as the text view too. It therefore gets only the
        // percent and no tap toggle, while the other bars show grams and switch labels on tap.
        if(progress_text != R.id.progress_energy_percent) {
            // Grams eaten are rounded up and the recommendation down. For example, 45.2 of 60.9
            // reads "46g" and "60g" joined by the localized "in".
            tvRemain.setText((int) Math.ceil(value) + "g " + getResources().getString(R.string.in) + " " + (int) Math.floor(recommendation) + "g");
            view.findViewById(relLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the flag is false, the remaining grams replace the label: floor(60.9 -
                    // 45.2) = 15 shows as missing, and 70 eaten of 60.9 gives floor(-9.1) = -10,
                    // shown as 10 above. When the flag is true, the original label returns. Each
                    // refresh installs a new listener, so taps use the figures from the latest
                    // call.
                    int remain;
                    if (!clickChartflags[chartType]) {
                        if (value > 0) {
                            remain = (int) Math.floor(recommendation - value);
                        } else {
                            remain = (int) Math.floor(recommendation);
                        }
                        if (remain >= 0) {
                            tvRemain.setText(remain + "g " + getResources().getString(R.string.missing));
                        } else {
                            tvRemain.setText(Math.abs(remain) + "g " + getResources().getString(R.string.above));
                        }
                    } else {
                        tvRemain.setText((int) Math.ceil(value) + "g " + getResources().getString(R.string.in) + " " + (int) Math.floor(recommendation) + "g");
                    }
                    clickChartflags[chartType] = !clickChartflags[chartType];
                }
            });
        }

        // The carbohydrate label names total or liquid carbs to match the mode that updateTotal
        // used to compute the bar.
        if(chartType == CARB_CHART) {
            TextView tvCarbLabel = (TextView) view.findViewById(R.id.carb_label);
            if(TNUtil.isModeTotalCarb()){
                tvCarbLabel.setText(getResources().getString(R.string.carb_total));
            } else {
                tvCarbLabel.setText(getResources().getString(R.string.carb_liquid));
            }
        }
    }

    /**
     * Builds the macro pie from the day's realized grams. Total-carb mode has three slices:
     * carbohydrate, fat and protein. Otherwise there are four, with carbohydrate minus fiber
     * clamped at zero and fiber as its own slice. Colors are given in the same order as the
     * entries.
     */
    private void setupPieChart() {
        List<PieEntry> pieEntries = new ArrayList<>();

        if(TNUtil.isModeTotalCarb()){
            pieEntries.add(new PieEntry(DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Carbohydrate), null));
            pieEntries.add(new PieEntry(DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Fat), null));
            pieEntries.add(new PieEntry(DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Protein), null));
        } else {
            pieEntries.add(new PieEntry(Math.max(DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Carbohydrate) - DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Fiber), 0), null));
            pieEntries.add(new PieEntry(DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Fat), null));
            pieEntries.add(new PieEntry(DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Protein), null));
            pieEntries.add(new PieEntry(DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Fiber), null));
        }

        // Sum of all slices, used only to detect a day with nothing logged.
        float total = 0;
        for(PieEntry p : pieEntries) {
            total += p.getValue();
        }

        PieData pieData;
        PieDataSet pieDataSet;
        // With every slice at zero, the entries are replaced by one grey slice of 100, so a full
        // grey chart is drawn instead of an empty one.
        if(total == 0) {
            pieEntries.clear();
            pieEntries.add(new PieEntry(100, null));
            pieDataSet = new PieDataSet(pieEntries, null);
            pieDataSet.setColors(new int[] { getResources().getColor(R.color.light_light_gray) });
            pieData = new PieData(pieDataSet);
            // Every value is formatted as empty text, so slices carry no numeric labels.
            pieData.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return "";
                }
            });
            PieChart chart = (PieChart) view.findViewById(R.id.chart_center_pie);
            chart.setData(pieData);
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);
            chart.setClickable(false);
            chart.setTouchEnabled(false);
            chart.animateY(1000);
            chart.invalidate();
        } else {
            pieDataSet = new PieDataSet(pieEntries, null);

            // The color order must follow the entry order above; the fourth color colors the fiber
            // slice.
            if (TNUtil.isModeTotalCarb()) {
                pieDataSet.setColors(
                        getResources().getColor(R.color.chart_carb_liq),
                        getResources().getColor(R.color.chart_fat),
                        getResources().getColor(R.color.chart_protein)
                );
            } else {
                pieDataSet.setColors(
                        getResources().getColor(R.color.chart_carb_liq),
                        getResources().getColor(R.color.chart_fat),
                        getResources().getColor(R.color.chart_protein),
                        getResources().getColor(R.color.chart_carb_fiber)
                );
            }
            pieData = new PieData(pieDataSet);
            // Same empty formatter as the empty-day case, so slice values stay hidden.
            pieData.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return "";
                }
            });

            PieChart chart = (PieChart) view.findViewById(R.id.chart_center_pie);
            chart.setData(pieData);
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);
            chart.animateY(1000);
            chart.setTouchEnabled(false);
            chart.invalidate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ValsaTroApplication.logTimeFromStart("Diary onResume Start");
        // Clearing DiaryHelper's cache before update() makes the redraw read rows changed by other
        // screens. The stored figures show at once, before the server's answer replaces them.
        DiaryHelper.invalidateCache();
        update();

        // An existing client only needs the day query rerun. Without one, a client is built only
        // if the user opted in, and it runs the query once it connects.
        if(googleFitEnabled){
            if(googleFitApiClient != null) {
                task = new ViewDayDistanceTask();
                task.execute();
            } else if (ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getBoolean("autoConnect", false)) {
                setupGoogleClientWithAutoManage();
            }
        }

        // Runs after the local redraw. Its response rewrites the day's local rows and triggers
        // another update().
        getDiaryData();
        ValsaTroApplication.logTimeFromStart("Diary onResume End");
    }

    /**
     * Requests the day from the server. The OkHttp callback runs off the UI thread, so parsing and
     * the local database writes happen there, and only update() is posted to the UI thread,
     * guarded by isAdded().
     */
    public void getDiaryData() {
        if (isAdded()) {
            // The requested day is captured so that a response arriving after the user moved to
            // another day is still stored under the day it belongs to. diaryObject is replaced
            // only while dateCurrent still refers to the same Date object as at request time.
            final Date date = dateCurrent;
            ClientAPI.getUrl("diary/" + TNUtil.INSTANCE.dateToRequestParam(this.dateCurrent), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("Get Diary", e.getMessage(), e);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A non-200 body is closed unread. Codes from 400 to 599 fail the range test,
                    // and any other code except 200 fails the equality test, so only 200 reaches
                    // parsing.
                    if (response.code() != 200) response.body().close();
                    if ((response.code() < 400 || response.code() > 499)
                            && (response.code() < 500 || response.code() > 599)) {
                        if (response.code() == 200) {
                            String body = response.body().string();
                            rawData = JsonUtil.fromString(body);
                            if (date == dateCurrent) diaryObject = new Gson().fromJson(body, DiaryHomeModel.class);

                            // Packs the response's sections with the request's day for
                            // updateLocalData.
                            data = new DiaryData();

                            data.date = date;
                            data.goals = JsonUtil.getObject(rawData, "goals");
                            data.meals = JsonUtil.getObject(rawData, "meals");
                            data.exercises = JsonUtil.getList(rawData, "exercises");
                            data.waters = JsonUtil.getList(rawData, "waters");

                            updateLocalData(data);

                            // The fragment may have been detached during the request; in that case
                            // the local data is still written but no redraw is posted.
                            if(isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        update();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each value under "meals" must be a map holding a "foods" list and an int "meal", which
     * defaults to 0. The keys themselves are ignored. Every food is upserted locally under that
     * meal and the response's date; the day's synced foods that the server no longer lists were
     * removed and are marked deleted. The day's synced water and exercise logs become the server's
     * "waters" and "exercises". The diary's figures are then read again.
     */
    public void updateLocalData(DiaryData data) {
        // Server ids of every food in the response. A food without an id contributes 0.
        List<Integer> kept = new ArrayList<>();
        for(Object d : data.meals.entrySet()) {
            Map.Entry<Object, Object> dayData = (Map.Entry<Object, Object>) d;
            LinkedTreeMap foods = (LinkedTreeMap) dayData.getValue();
            List<LinkedTreeMap> foodsItens = JsonUtil.getList(foods, "foods");
            int meal = JsonUtil.getInt(foods, "meal", 0);

            for (LinkedTreeMap foodItem : foodsItens) {
                FoodLog.addUpdateFromJsonForDiary(foodItem, meal, data.date);
                kept.add(JsonUtil.getInt(foodItem, "id", 0));
            }
        }
        // The day key uses the same yyyy-MM-dd form that SQLite's date() produces. The where
        // clauses below therefore match the day's rows whatever their time of day.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(data.date);
        for (FoodLog foodLog : Model.fetchQuery(ModelQuery.select().from(FoodLog.class)
                .where("deleted_at IS NULL AND sync_at IS NOT NULL AND date(date) = ?", day).getQuery(), FoodLog.class)) {
            // A food is marked deleted only if it had been synced before and its id is absent from
            // this response.
            if (!kept.contains(foodLog.idApi)) {
                foodLog.deletedAt = new Date();
                foodLog.updateDB();
            }
        }
        // Only rows with sync_at set are replaced. Rows never synced stay in place alongside the
        // server's rows.
        SQLiteDatabase database = ValsatroDatabase.getInstance().getWritableDatabase();
        database.delete("water_log", "sync_at IS NOT NULL AND date(date) = ?", new String[]{day});
        // One row per server water entry, stamped as synced now so the next refresh replaces it
        // again. A missing amount becomes 0.
        for (LinkedTreeMap water : data.waters) {
            WaterLog waterLog = new WaterLog();
            waterLog.amount = JsonUtil.getInt(water, "amount", 0);
            waterLog.date = data.date;
            waterLog.syncAt = new Date();
            waterLog.insertDB();
        }
        database.delete("exercise_log", "sync_at IS NOT NULL AND date(date) = ?", new String[]{day});
        for (LinkedTreeMap exercise : data.exercises) {
            ExerciseLog exerciseLog = new ExerciseLog();
            // The exercise is resolved locally from the nested exercise id, which defaults to 0
            // when absent. The duration defaults to 0.
            exerciseLog.exercise = Exercise.getById(JsonUtil.getInt(JsonUtil.getObject(exercise, "exercise"), "id", 0));
            exerciseLog.duration = JsonUtil.getFloat(exercise, "duration", 0f);
            exerciseLog.date = data.date;
            exerciseLog.syncAt = new Date();
            exerciseLog.insertDB();
        }
        // Cleared so the update() that follows reads the rows just written instead of cached
        // figures.
        DiaryHelper.invalidateCache();
    }

    /**
     * Raw sections of one diary response, with the day it was requested for, handed from
     * getDiaryData to updateLocalData.
     */
    public class DiaryData {
        Date date;
        LinkedTreeMap goals;
        LinkedTreeMap meals;
        List<LinkedTreeMap> exercises;
        List<LinkedTreeMap> waters;
    }

    @Override
    public void onStop() {
        super.onStop();
        // stopAutoManage frees the activity's auto-managed id 0 before disconnecting. The client
        // stays in the field, so onStart reconnects it by hand and onResume reruns the read
        // against it.
        if(googleFitEnabled && googleFitApiClient != null){
            googleFitApiClient.stopAutoManage(getActivity());
            googleFitApiClient.disconnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(googleFitEnabled && googleFitApiClient != null) {
            googleFitApiClient.connect();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Subscribers get no subscribe action, and neither do users whose locale is outside the
        // list below. In both cases the menu is left as the superclass built it.
        if(BillingManager.userIsSubscriber()) return;

        // Filters languages supported by subscription callout
        List<String> supported = Arrays.asList("pt", "es", "en");
        if (!supported.contains(ValsaTroApplication.getLocale())) {
            return;
        }

        inflater.inflate(R.menu.diary_menu, menu);

        View menuSubscribe = menu.findItem(R.id.menu_subscribe).getActionView();
        final TextView tvSubscribe = (TextView) menuSubscribe.findViewById(R.id.tv_be_premium);

        if(getActivity() != null) {
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat.ttf");
            tvSubscribe.setTypeface(typeFace);
        }

        menuSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String country = ValsaTroApplication.getCountry();
                // The remote-config flag picks web checkout. It applies only when the language is
                // Portuguese or the country is Portugal or Brazil; every other case opens the
                // native subscribe route.
                boolean webViewEnabled = FirebaseRemoteConfig.getInstance().getBoolean("android_webview_checkout");

                boolean isLangPT = ValsaTroApplication.getLocale().equals("pt");
                boolean isCountryPT = "PT".equals(country) || "BR".equals(country);
                boolean isPt = isLangPT || isCountryPT;

                if (webViewEnabled && isPt) {
                    // The web checkout page is built from the root_url string resource and passed
                    // to the router in a bundle under "url".
                    String url = getResources().getString(R.string.root_url) + "/subscription/diary_header";

                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("url", url);
                    RouTN.route(getAppCompatActivity(), "subscribe_web", intentBundle);
                } else {
                    RouTN.route(getAppCompatActivity(), "subscribe");
                }
            }
        });
    }

    private void updateExercises() {
        // The exercise card opens the day's exercise list, addressed by the date in TNUtil's
        // parameter format.
        view.findViewById(R.id.card_exercises_diary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouTN.route(getAppCompatActivity(), "diary/" +
                        TNUtil.INSTANCE.dateFormatToParam(dateCurrent) + "/exercises");
            }
        });

        // Joins each exercise as "duration description" with ", " between entries. For example,
        // two logs give "30 min Walking, 15 min Yoga" when formatDuration renders minutes that
        // way.
        String exercisesList = "";
        for (LinkedTreeMap exerciseLog : DiaryHelper.getExercises(dateCurrent)) {
            if (!exercisesList.isEmpty()) {
                exercisesList += ", ";
            }
            float duration = JsonUtil.getFloat(exerciseLog, "duration", 0);
            String description = JsonUtil.getString(exerciseLog, "description", "");
            exercisesList += TNUtil.INSTANCE.formatDuration(duration) + " " + description;
        }

        final ExerciseChartView percentView =
                (ExerciseChartView) view.findViewById(R.id.exercise_chart_view);
        float newPercentage = DiaryHelper.getExercisePercentage(dateCurrent);
        // The gauge is reset to 0 before reading currentPercentage, so delta equals the new
        // percentage and the animation always starts from empty. For example, 60 animates from 0
        // to 60 over 2 s.
        percentView.setPercentage(0);
        final float currentPercentage = percentView.getPercentage();
        final float deltaPercentage = newPercentage - currentPercentage;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                percentView.setPercentage(currentPercentage + deltaPercentage * interpolatedTime);
            }
        };

        a.setDuration(2000);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        percentView.startAnimation(a);


        ((TextView) view.findViewById(R.id.diary_exercise_value))
                .setText(DiaryHelper.getExercisePercentage(dateCurrent) + "%");

        String message = getActivity().getString(R.string.completed_exercises);
        // With exercise remaining, the message shows the remaining amount truncated to an int
        // followed by the localized unit and "missing". Otherwise it shows the completed text.
        if(DiaryHelper.getExerciseRemaining(dateCurrent) > 0){
            message = (int) DiaryHelper.getExerciseRemaining(dateCurrent)
                    + getActivity().getString(R.string.m) + " "
                    + getActivity().getString(R.string.missing);
        }

        ((TextView) view.findViewById(R.id.diary_exercise_msg)).setText(message);
    }

    /**
     * Binds the overlay menu found in this fragment's layout to the fragment and shows its
     * floating button.
     */
    private void setupFab() {
        diaryOverlay = (DiaryOverlayMenuFragment) view.findViewById(R.id.diary_overlay_menu);
        diaryOverlay.setDiary(this);
        AnimatorUtils.showFab(diaryOverlay);
    }

    /**
     * Sets up the square banner ad and requests it through the banner manager
     */
    private void loadAdView() {
        adSquare = (MoPubView) view.findViewById(R.id.ad_square);
        adSquare.setAdUnitId(getString(R.string.ad_unit_id_mopub_square));

        // The manager receives the view and requests the ad; the unit id must be set before that
        // request.
        BannerManager bannerManager = BannerManager.createInstance(getActivity());
        bannerManager.setRequestAdView(adSquare);
    }

    /**
     * Order matters here. The Fit totals are zeroed before update(), so the new day's energy
     * figures do not include the old day's calories. diaryObject is cleared, so the meal cards get
     * null until the new response arrives. The running Fit read is cancelled, so AsyncTask calls
     * onCancelled instead of its onPostExecute, and the server fetch runs last.
     */
    public void changeDate(Date date) {
        fit_total_steps = 0; fit_expendedCalories = 0; fit_distance = 0;
        setDateCurrent(date);
        diaryObject = null;
        update();
        if(googleFitEnabled){
            if(task != null) task.cancel(true);
            task = new ViewDayDistanceTask();
            task.execute();
        }
        getDiaryData();
    }

    /**
     * Fills dateCurrent lazily from the activity's intent, or with today when the fragment is
     * detached or no date was passed. Once it is set, the intent is never read again.
     */
    public Date getDateCurrent() {
        if (dateCurrent == null) {
            long time = -1;
            if (isAdded()) {
                time = getActivity().getIntent().getLongExtra(PARAM_DATE, -1);
            }
            dateCurrent = time == -1 ? new Date() : new Date(time);
        }
        return dateCurrent;
    }

    public void setDateCurrent(Date dateCurrent) {
        this.dateCurrent = dateCurrent;
    }

    /** The day's diary as the server sent it; an empty one of the day until it arrives. */
    public DiaryHomeModel getDiaryObject() {
        if (diaryObject == null) {
            diaryObject = new DiaryHomeModel();
            // The empty model carries the day in the request-parameter format, so callers still
            // know which day it stands for.
            diaryObject.setDate(TNUtil.INSTANCE.dateToRequestParam(getDateCurrent()));
        }
        return diaryObject;
    }

    /**
     * Shows the loading overlay; endDiaryLoading hides it again. Callers pair the two.
     */
    public void loadingDiary() {
        view.findViewById(R.id.diary_loading).setVisibility(View.VISIBLE);
    }

    public void endDiaryLoading() {
        view.findViewById(R.id.diary_loading).setVisibility(View.GONE);
    }

    public void showToast(int messageRes) {
        Toast.makeText(getActivity(), messageRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing while detached. The date label is set first through getDateCurrent(), which
     * guarantees dateCurrent is non-null before the other update methods read the field directly.
     */
    public void update() {
        if(isAdded()) {
            date.setText(TNUtil.INSTANCE.dateFormatLocaleUser(getDateCurrent()));
            updateExercises();
            updateWater();
            updateEnergy();
            updateTotal();
            updateChart();
            updateMealCards();
        }
    }

    /**
     * The energy bar's recommendation includes the Fit calories, so onPostExecute calls this again
     * once a Fit read has finished.
     */
    private void updateTotal() {
        setupBarCharts(R.id.progress_bar_energy, R.id.progress_energy_percent, R.id.progress_energy_percent,
                DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Energy),
                DiaryHelper.getEnergyRecommendation(dateCurrent, fit_expendedCalories), ENERGY_CHART, R.id.layout_fiber);

        setupBarCharts(R.id.progress_bar_fiber, R.id.progress_fiber_percent, R.id.remain_fiber,
                DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Fiber),
                DiaryHelper.getNutrientRecommendation(dateCurrent, NutritionalInfoType.Fiber), FIBER_CHART, R.id.layout_fiber);

        setupBarCharts(R.id.progress_bar_fat, R.id.progress_fat_percent, R.id.remain_fat,
                DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Fat),
                DiaryHelper.getNutrientRecommendation(dateCurrent, NutritionalInfoType.Fat), FAT_CHART, R.id.layout_fat);

        setupBarCharts(R.id.progress_bar_protein, R.id.progress_protein_percent, R.id.remain_protein,
                DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Protein),
                DiaryHelper.getNutrientRecommendation(dateCurrent, NutritionalInfoType.Protein), PROT_CHART, R.id.layout_prot);

        if (TNUtil.isModeTotalCarb()) {
            setupBarCharts(R.id.progress_bar_carbliq, R.id.progress_carbliq_percent, R.id.remain_carb,
                    DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Carbohydrate),
                    DiaryHelper.getNutrientRecommendation(dateCurrent, NutritionalInfoType.Carbohydrate), CARB_CHART, R.id.layout_carb);
        } else {
            // In liquid mode, both eaten and recommended carbs have fiber subtracted and are
            // clamped at zero. For example, 80 g of carbs with 25 g of fiber shows 55 g, and a
            // recommendation of 250 with 30 of fiber becomes 220.
            setupBarCharts(R.id.progress_bar_carbliq, R.id.progress_carbliq_percent, R.id.remain_carb,
                    Math.max(DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Carbohydrate) - DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Fiber), 0),
                    Math.max(DiaryHelper.getNutrientRecommendation(dateCurrent, NutritionalInfoType.Carbohydrate) - DiaryHelper.getNutrientRecommendation(dateCurrent, NutritionalInfoType.Fiber), 0), CARB_CHART, R.id.layout_carb);
        }

        setupPieChart();
    }

    private void updateMealCards() {
        // Passes diaryObject as it is, which may be null before the first response or right after
        // a date change.
        cardMealsFragment.update(diaryObject, null);
    }

    private void updateData() {}

    @SuppressLint("SetTextI18n")
    private void updateEnergy() {
        // Eaten energy and its percentage come from DiaryHelper. The percentage takes the Fit
        // calories into account, like the burned-energy figure below.
        energyValue.setText("" + DiaryHelper.getEnergyRealized(dateCurrent));
        energyPercent.setText(DiaryHelper.getEnergyPercentage(dateCurrent, fit_expendedCalories) + "%");

        ((TextView) view.findViewById(R.id.diary_energy_recommendation)).
                setText("" + (int) DiaryHelper.getNutrientRecommendation(dateCurrent, NutritionalInfoType.Energy));

        ((TextView) view.findViewById(R.id.diary_energy_burned_exercise)).
                setText("" + DiaryHelper.getExerciseRealizedEnergyBurned(dateCurrent, fit_expendedCalories));

        // Energy left is the recommendation plus energy burned by exercise, including the Fit
        // calories, minus energy eaten. For example, 2000 + 300 - 2450 = -150 shows "150kcal" in
        // red with the "above" label. A zero or positive result shows the "missing" label instead.
        float energy = DiaryHelper.getNutrientRecommendation(dateCurrent, NutritionalInfoType.Energy)
                + DiaryHelper.getExerciseRealizedEnergyBurned(dateCurrent, fit_expendedCalories)
                - DiaryHelper.getNutrientRealized(dateCurrent, NutritionalInfoType.Energy);

        String message = Math.round(Math.abs(energy)) + "kcal";

        if(energy<0) {
            ((TextView) view.findViewById(R.id.diary_energy_left)).
                    setText(getResources().getString(R.string.above));
            ((TextView) view.findViewById(R.id.diary_energy_msg))
                    .setTextColor(getResources().getColor(R.color.red));
        } else {
            ((TextView) view.findViewById(R.id.diary_energy_left)).
                    setText(getResources().getString(R.string.missing));
            ((TextView) view.findViewById(R.id.diary_energy_msg))
                    .setTextColor(getResources().getColor(R.color.chart_carb_fiber));
        }

        ((TextView) view.findViewById(R.id.diary_energy_msg)).setText(message);
    }

    private void updateChart() {
        // The chart view is told the day before each render, so it always draws dateCurrent.
        chartView.setDate(dateCurrent);
        chartView.render();
    }

    /**
     * Public and self-contained: it invalidates DiaryHelper's cache itself, so other code can call
     * it alone after the water log changes.
     */
    public void updateWater() {
        if(isAdded()) {
            DiaryHelper.invalidateCache();
            int percent = DiaryHelper.getWaterPercentage(dateCurrent);
            waterIndicatorTxt.setText(Math.round(percent) + "%");

            String message = getActivity().getString(R.string.goal_accomplished);
            // With water remaining, the message shows that amount with the localized ml unit and
            // "missing". Otherwise it shows the goal-accomplished text.
            if (DiaryHelper.getWaterRemaining(dateCurrent) > 0) {
                message = DiaryHelper.getWaterRemaining(dateCurrent)
                        + getActivity().getString(R.string.ml) + " "
                        + getActivity().getString(R.string.missing);
            }
            waterIndicatorMsg.setText(message);
            // The indicator's height follows the integer percent.
            setHeightWaterIndicator(Math.round(percent * 100 / 100));

            WaveView mWaveView = (WaveView) getView().findViewById(R.id.wave);

            // The two wave colors are a fixed translucent color and the chart_water_fill resource
            // color.
            mWaveView.setWaveColor(
                    Color.parseColor("#88b8f1ed"),
                    getResources().getColor(R.color.chart_water_fill));

            mWaveView.setShapeType(WaveView.ShapeType.SQUARE);

            // Three animations run together. The wave shifts four times, one run plus three
            // repeats of a second each. The level rises from empty to percent/100 over 3 s, so 75%
            // ends at 0.75. The amplitude grows over the same 3 s.
            List<Animator> animatorSet = new ArrayList<>();

            ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(mWaveView, "waveShiftRatio", 0f, 1f);
            waveShiftAnim.setRepeatCount(3);
            waveShiftAnim.setDuration(1000);
            waveShiftAnim.setInterpolator(new LinearInterpolator());
            animatorSet.add(waveShiftAnim);

            ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(mWaveView, "waterLevelRatio", 0f, (float) percent / 100);
            waterLevelAnim.setDuration(3000);
            waterLevelAnim.setInterpolator(new DecelerateInterpolator());
            animatorSet.add(waterLevelAnim);

            ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(mWaveView, "amplitudeRatio", 0.0001f, 0.05f);
            amplitudeAnim.setDuration(3000);
            amplitudeAnim.setInterpolator(new LinearInterpolator());
            animatorSet.add(amplitudeAnim);

            AnimatorSet animatorWave = new AnimatorSet();
            animatorWave.playTogether(animatorSet);

            mWaveView.setShowWave(true);
            animatorWave.start();
        }
    }

    /**
     * Gives the glass 0.43 dp per percent, truncated before the dp-to-pixel conversion. For
     * example, 50% gives (int) 21.5 = 21 dp and 100% gives 43 dp.
     */
    private void setHeightWaterIndicator(int i) {
        RelativeLayout.LayoutParams glass = (RelativeLayout.LayoutParams) waterIndicator.getLayoutParams();
        int height = ViewUtils.dpToPx((int) (i * 0.43));
        glass.height = height;
        waterIndicator.setLayoutParams(glass);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getDateCurrent() ensures a day is saved even if dateCurrent was never set; onCreateView
        // reads it back.
        outState.putLong(DiaryFragment.PARAM_DATE, getDateCurrent().getTime());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        switch (v.getId()) {
            // The arrows move one calendar day through Calendar, so month and year boundaries roll
            // over. For example, March 1 goes back to the last day of February.
            case R.id.diary_date_prev:
                cal.setTime(getDateCurrent());
                cal.add(Calendar.DAY_OF_MONTH, -1);
                changeDate(cal.getTime());
                break;

            case R.id.diary_date_next:
                cal.setTime(getDateCurrent());
                cal.add(Calendar.DAY_OF_MONTH, 1);
                changeDate(cal.getTime());
                break;
            case R.id.card_water:
                // The water card opens the day's water list, addressed by the date in TNUtil's
                // parameter format.
                RouTN.route(getAppCompatActivity(), "water/list/" + TNUtil.INSTANCE.dateFormatToParam(getDateCurrent()));
                break;
            case R.id.card_exercise:
                RouTN.route(getAppCompatActivity(), "diary/" +
                        TNUtil.INSTANCE.dateFormatToParam(dateCurrent) + "/exercises");
                break;
            case R.id.diary_date:
                // The picker hands the chosen Date to changeDate, which runs the same reload path
                // as the arrows.
                TimePicker newFragment = new TimePicker(getActivity());
                newFragment.setListener(new TimePickerSelect() {
                    @Override
                    public void onPickTime(Date selectedDate) {
                        changeDate(selectedDate);
                    }
                });
                newFragment.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed here because it was created in onCreateView; the null check
        // covers a view that was never created.
        if(adSquare != null) adSquare.destroy();
        super.onDestroy();
    }

    /**
     * Logs the map and posts it through ClientAPI's protocol. Neither the success nor the failure
     * callback acts on the result.
     */
    private void sendGoogleFitData(LinkedTreeMap objectJson){
        Log.e("GoogleFit", "Sent: " + objectJson.toString());
        ClientAPI.getProtocol().sendGoogleFitData(objectJson, new retrofit.Callback<retrofit.client.Response>() {
            @Override
            public void success(retrofit.client.Response object, retrofit.client.Response response) {
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Reads the day's Fit aggregates off the UI thread and sums them into the fit_ fields. Back on
     * the UI thread it shows the totals, posts them and redraws the totals and energy figures.
     */
    private class ViewDayDistanceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the read, swapping the enable button for the Fit block.
            view.findViewById(R.id.enable_google_fit).setVisibility(View.GONE);
            view.findViewById(R.id.google_fit).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When the client is not connected, nothing is read and the fit_ fields keep their
            // current values.
            if (googleFitApiClient.isConnected()) {
                fit_total_steps = 0; fit_expendedCalories = 0; fit_distance = 0;
                // Without the permission, the totals stay at the zero set just above.
                if (ManagerLocationActivity.checkPermission(getActivity())) {
                    // The window covers the shown day in local time, from 00:00:00.000 to
                    // 23:59:59.999.
                    Calendar cal = Calendar.getInstance();
                    Date now = getDateCurrent();
                    cal.setTime(now);
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    cal.set(Calendar.MILLISECOND, 999);
                    long endTime = cal.getTimeInMillis();
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    long startTime = cal.getTimeInMillis();

                    // Calories, steps and distance are aggregated into buckets per activity
                    // segment of at least 1 ms. Each bucket therefore carries the activity name
                    // checked below.
                    DataReadRequest readRequest = new DataReadRequest.Builder()
                            .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                            .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                            .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                            .bucketByActivitySegment(1,TimeUnit.MILLISECONDS)
                            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                            .build();

                    // Blocks this background thread for up to one minute while the history is
                    // read.
                    DataReadResult dataReadResult =
                            Fitness.HistoryApi.readData(googleFitApiClient, readRequest).await(1, TimeUnit.MINUTES);

                    // Steps and distance are summed over every bucket, whatever its activity,
                    // using the first data point of each aggregated set. For example, a walking
                    // segment with 3200 steps and a still segment with 150 give 3350.
                    for(Bucket bucket : dataReadResult.getBuckets()){
                        List<DataSet> data = bucket.getDataSets();
                        for(DataSet d : data) {
                            if (d.getDataType().getName().equals("com.google.step_count.delta")) {
                                if (d.getDataPoints().size() > 0) {
                                    fit_total_steps += d.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                                }
                            } else if (d.getDataType().getName().equals("com.google.distance.delta")) {
                                if (d.getDataPoints().size() > 0) {
                                    fit_distance += d.getDataPoints().get(0).getValue(Field.FIELD_DISTANCE).asFloat();
                                }
                            }
                        }

                        String activity = bucket.getActivity();

                        // Only calories burned while walking or running are counted
                        if(activity.contains("walking") || activity.contains("running")){
                            List<DataSet> dataSets = bucket.getDataSets();
                            for (DataSet dataSet : dataSets) {
                                if (dataSet.getDataType().getName().equals("com.google.calories.expended")) {
                                    for (DataPoint dp : dataSet.getDataPoints()) {
                                        // Points with zero or negative length are skipped. Every
                                        // field of the remaining points is added to the calorie
                                        // total.
                                        if (dp.getEndTime(TimeUnit.MILLISECONDS) > dp.getStartTime(TimeUnit.MILLISECONDS)) {
                                            for (Field field : dp.getDataType().getFields()) {
                                                fit_expendedCalories += dp.getValue(field).asFloat();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("GoogleFit", "Steps fit_total_steps is " + fit_total_steps );
            Log.e("GoogleFit", "Total cal is " + fit_expendedCalories );
            Log.e("GoogleFit", "Distance fit_total_steps is " + fit_distance );

            TextView tv_km = (TextView) view.findViewById(R.id.exercises_distance_value);
            // Distance is shown in kilometres with two decimals, so 3456.7 m becomes "3.46". The
            // format uses the default locale, so the decimal separator may be a comma. Whole kcal
            // and the step count follow.
            String text = String.format("%.2f", fit_distance/1000);
            tv_km.setText(text.concat("km " + (int)fit_expendedCalories + " kcal " + fit_total_steps + " passos"));

            // The posted map holds steps, distance in kilometres, energy in kcal and the day as
            // yyyy-MM-dd.
            googleFitData = new LinkedTreeMap();
            googleFitData.put("steps", fit_total_steps);
            googleFitData.put("distance", fit_distance/1000);
            googleFitData.put("energy", fit_expendedCalories);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            googleFitData.put("date", sdf.format(getDateCurrent()));

            sendGoogleFitData(googleFitData);

            // Both figures depend on fit_expendedCalories, which the read has just changed.
            updateTotal();
            updateEnergy();
        }

        /**
         * Logs each data point of a set and builds a summary text by data type: kilometres, steps,
         * kcal and basal kcal. Distance in kilometres, steps and energy are also written into
         * googleFitData. The text is appended to the distance label on the UI thread.
         */
        @SuppressLint("DefaultLocale")
        private void showDataSet(DataSet dataSet) {

            Log.e("HistoryAPI", "Data returned for Data type: " + dataSet.getDataType().getName());
            DateFormat dateFormat = DateFormat.getDateInstance();
            DateFormat timeFormat = DateFormat.getTimeInstance();

            TextView tv_km = (TextView) view.findViewById(R.id.exercises_distance_value);
            String info = "";

            for (DataPoint dp : dataSet.getDataPoints()) {
                Log.e("HistoryAPI", "Data point:");
                Log.e("HistoryAPI", "\t\tType: " + dp.getDataType().getName());
                Log.e("HistoryAPI", "\t\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS))
                        + " " + timeFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
                // The end entry formats the end date but reuses the point's start time for the
                // time part.
                Log.e("HistoryAPI", "\t\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS))
                        + " " + timeFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
                for(Field field : dp.getDataType().getFields()) {
                    Log.e("HistoryAPI", "\t\tField: " + field.getName() + " Value: " + dp.getValue(field));
                    if (dp.getDataType().getName().equals("com.google.distance.delta")) {
                        info = info.concat(String.format("%.2f", Double.parseDouble("" + dp.getValue(field)) / 1000) + " km ");
                        googleFitData.put("distance", Double.parseDouble("" + dp.getValue(field)) / 1000);
                    } else if (dp.getDataType().getName().equals("com.google.step_count.delta")) {
                        info = info.concat(Integer.parseInt("" + dp.getValue(field)) + " passos ");
                        googleFitData.put("steps", Integer.parseInt("" + dp.getValue(field)));
                    } else if (dp.getDataType().getName().equals("com.google.calories.expended")) {
                        info = info.concat(String.format("%.0f",
                                Double.parseDouble("" + dp.getValue(field))) + " kcal");
                        googleFitData.put("energy", Double.parseDouble("" + dp.getValue(field)));
                    } else if (dp.getDataType().getName().equals("com.google.calories.bmr.summary")) {
                        info = info.concat(String.format("%.0f",
                                Double.parseDouble("" + dp.getValue(field))) + " basal");
                    }
                    Log.e("HistoryAPI", dp.getDataType().getName() + "|" + dp.getValue(field));
                }
            }
            Log.e("HistoryAPI", dataSet.toString());

            // Copied into a final local so the UI-thread runnable can read it.
            final String info_show = info;
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    tv_km.append(info_show);
                }
            });
        }
    }

}
