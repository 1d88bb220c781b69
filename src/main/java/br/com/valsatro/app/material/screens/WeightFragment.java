/*
 * Shows the user's weight history as a list and a line chart, and lets the user add or delete
 * entries. Each onResume calls loadData, which builds a WeightPresenter once, with work on an io
 * scheduler and results posted to the main thread, and requests the list. The presenter answers
 * through the WeightView callbacks: setWeightList, addWeightItem, updateList, deleteWeightItem and
 * displayError. The shared `log` list is treated as newest-first and feeds the adapter, the chart,
 * the add dialog's default value and the delete path. A loading overlay is shown before each add
 * or delete request and hidden when a callback arrives. The class also builds a star-rating dialog
 * that posts feedback through ClientAPI.
 */
package br.com.valsatro.app.material.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.banner.BannerManager;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.fasting.utils.FastingPeriodShared;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.screens.diary.UpdateExercise;
import br.com.valsatro.app.material.screens.diary.WeightView;
import br.com.valsatro.app.material.screens.weight.UpdateCreateOrDeleteWeightResponse;
import br.com.valsatro.app.material.screens.weight.WeightAdapter;
import br.com.valsatro.app.material.screens.weight.WeightApi;
import br.com.valsatro.app.material.screens.weight.WeightModel;
import br.com.valsatro.app.material.screens.weight.WeightModelResponse;
import br.com.valsatro.app.material.screens.weight.WeightPresenter;
import br.com.valsatro.app.material.screens.weight.WeightRepository;
import br.com.valsatro.app.model.User;
import br.com.valsatro.app.model.WeightSharedKt;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.util.DateUtils;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;
import br.com.valsatro.app.util.ValsaTroFormules;
import br.com.valsatro.app.view.dialog.TNDialogConfirm;
import br.com.valsatro.app.view.dialog.TNDialogField;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.internal.LinkedTreeMap;
import com.mopub.mobileads.MoPubInterstitial;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WeightFragment extends ScreenFragment implements WeightAdapter.WeightClick, WeightView {
    public static final String ACTUAL_WEIGHT = "ACTUAL_WEIGHT";
    /**
     * Preference key in the "appInfo" shared preferences, set to true each time showRatingDialog
     * builds its dialog.
     */
    public static final String HAS_SHOWN_BEFORE_KEY = "hasShownRateBefore";

    /**
     * Weight entries, newest at index 0. It stays null until the first setWeightList or
     * addWeightItem, and it is replaced wholesale by each setWeightList response.
     */
    private List<WeightModel> log;

    private FloatingActionButton fab;
    private WeightAdapter weightAdapter;
    private RecyclerView weightRecyler;
    private LineChart chart;
    /**
     * Only one interstitial is held at a time; it is destroyed before a replacement is loaded and
     * again in onDestroy.
     */
    private MoPubInterstitial interstitialWeight;

    /**
     * Loading overlay: shown when an add or delete request starts and hidden by the presenter
     * callbacks.
     */
    private View includeLoadign;
    private TextView textViewEmpty;

    /**
     * Page number passed to getWeightList on every load; nothing in this class changes it from 1.
     */
    private int page = 1;

    /**
     * Created lazily by loadData and reused across resumes; destroyed in onDestroy.
     */
    private WeightPresenter weightPresenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed so the toolbar home item reaches onOptionsItemSelected below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.INSTANCE.customEvent("Weight Viewed");

        // The title is set again in onResume, so it is restored when the user returns to this
        // screen.
        if (getActivity() != null) {
            final String title = getString(R.string.toolbar_title_menu_label_weight);
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(title);
        }

        final View view = inflater.inflate(R.layout.activity_weight, null);

        includeLoadign = view.findViewById(R.id.list_weight_loading);
        // Raises the overlay above its sibling list and chart so it covers them while it is
        // visible.
        includeLoadign.bringToFront();

        weightRecyler = (RecyclerView) view.findViewById(R.id.weightListView);
        chart = (LineChart) view.findViewById(R.id.chart);
        textViewEmpty = (TextView) view.findViewById(R.id.weight_empty);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        setFab(fab);

        BannerManager banner = BannerManager.createInstance(ValsaTroApplication.context);
        // A re-created view would otherwise leave the previous interstitial alive when a new one
        // is loaded.
        if (interstitialWeight != null) {
            interstitialWeight.destroy();
        }
        interstitialWeight = banner.loadInterstitial(getActivity());

        return view;
    }

    @Override
    public void onDestroy() {
        if (interstitialWeight != null) {
            interstitialWeight.destroy();
        }

        if (weightPresenter != null) {
            weightPresenter.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar back arrow acts like the back button and consumes the event.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        if (getActivity() != null) {
            final String title = getString(R.string.toolbar_title_menu_label_weight);
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(title);
        }

        super.onResume();

        // The weight list is reloaded on every resume; updateList relies on this by calling
        // onResume directly.
        loadData();
    }

    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWeight();
            }
        });
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_weight;
    }

    /**
     * Opens a numeric dialog prefilled with the latest weight, shown in lb in imperial mode. On
     * input, it converts the value to kg and passes it to the presenter.
     */
    private void addWeight() {
        if (!isAdded()) {
            return;
        }

        String titleDialog = getString(R.string.edittext_weight_title);
        // logSize() is true for a null or empty log, so the negation means "has entries". For
        // example, a latest amount of 72.5 becomes "72.5" and is shown as "72,5"; with no entries
        // the default is 0.
        Float weight = (!logSize()) ? (float) log.get(0).getAmount() : 0;
        String weightStr = String.valueOf(weight);
        if (TNUtil.isImperialSystem()) {
            titleDialog += " (lb)";
            weightStr = String.valueOf(ValsaTroFormules.kgToLb(weight));
        } else {
            titleDialog += " (kg)";
        }

        // The default text uses a comma as decimal separator. onInput and validate turn commas
        // back into dots before Float.parseFloat, so typing either separator works.
        TNDialogField.make(getActivity())
            .setTitleDialog(titleDialog)
            .setDefaultValue(weightStr.replace(".", ","))
            .setType(TNDialogField.Type.Float)
            .setCallback(new TNDialogField.Callback() {
                @Override
                public void onInput(String value) {
                    float valueToSend = Float.parseFloat(value.replace(",", "."));
                    if (TNUtil.isImperialSystem()) {
                        // Converts back from pounds, so the presenter always receives kilograms.
                        valueToSend = ValsaTroFormules.lbToKg(valueToSend);
                    }

                    Analytics.INSTANCE.addWeight(false);
                    boolean update = (!logSize()) ? TNUtil.INSTANCE.dateIsToday(TNtextUtil.Companion.stringToDate(log.get(0).getDate())) : false; //update = is weightList not empty and last day is today
                    update = !update; // if is today update(false) else not update(true)
                    // The new entry is stamped with the current moment and has no id until
                    // addWeightItem copies in the server's id.
                    WeightModel model = new WeightModel(valueToSend, FastingPeriodShared.Static.calendarToInstant(Calendar.getInstance()));
                    // Worked cases: with an empty log the flag starts false and is flipped to
                    // true; if the newest entry is dated today, it is flipped to false.
                    weightPresenter.addWeight(update, model);
                    // The overlay stays up until addWeightItem, updateList or displayError hides
                    // it or reloads the screen.
                    includeLoadign.setVisibility(View.VISIBLE);
                }
            })
            .setValidation(new TNDialogField.Validation() {
                @Override
                public boolean validate(TNDialogField.Validator validator) {
                    String value = validator.getValue();

                    // Empty input becomes 0, so it always fails the lower bound below.
                    float valueFloat = ( !value.isEmpty() ? Float.parseFloat(value.replace(",", ".")) : 0);

                    // The lower bound of 20 applies to the typed number in the dialog's unit. The
                    // upper bound of 250 is in kg and is converted to pounds in imperial mode.
                    if (valueFloat < 20 || valueFloat > (TNUtil.isImperialSystem() ? ValsaTroFormules.kgToLb(250f) : 250)) {
                        // For example, in metric mode "19,5" parses to 19.5 and is rejected here,
                        // while "20" passes.
                        validator.showError(R.string.edittext_weight_error_range);
                        return false;
                    }

                    return true;
                }
            })
            .open()
        ;
    }

    /**
     * Reaches this screen indirectly: MainDrawerActivity receives the fragment name under
     * "fragment_key" and the "internal_key" flag.
     */
    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "WeightFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    /**
     * Same as open(activity), but the caller's bundle extras are also copied onto the intent.
     */
    public static void open(AppCompatActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "WeightFragment");
        intent.putExtra("internal_key", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    private void loadData() {
        // The presenter gets this fragment as its view, so every result comes back through the
        // WeightView methods below.
        if (weightPresenter == null) {
            weightPresenter = new WeightPresenter(
                    new ThreadExecutor(Schedulers.io()),
                    new PostThreadExecutor(AndroidSchedulers.mainThread()),
                    this,
                    new WeightRepository(new WeightApi())
            );
        }

        // The adapter is attached to the RecyclerView only in setWeightList, after data arrives.
        if (weightAdapter == null) {
            weightAdapter = new WeightAdapter();
        }

        weightPresenter.getWeightList(page);
    }

    /**
     * Returns true when the log is null or empty. Callers negate it to mean "there is at least one
     * entry".
     */
    private Boolean logSize() {
        if (log == null) {
            return true;
        }

        if (log.size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Time of the oldest plotted day at 01:00. renderChart sets it, and the axis formatter reads
     * it whenever labels are drawn, so each re-render shifts the labels with it.
     */
    long baseTimeMillis = 0l;


    /**
     * Pushes the current log to the adapter and redraws the chart. A chart parse failure only
     * shows a toast.
     */
    private void updateData() {

        if (!isAdded()) {
            return;
        }

        weightAdapter.setListView(log, getContext(), this);

        try {
            renderChart();
        } catch (ParseException e) {
            Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plots one point per entry. x is the number of days since the oldest entry and y is the
     * weight in kg or lb.
     */
    private void renderChart() throws ParseException {
        if (!isAdded()) {
            return;
        }

        // A null or empty log shows the empty-state text instead of the chart.
        if (log != null && !log.isEmpty()) {

            textViewEmpty.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);

            chart.setDrawGridBackground(false);

            chart.setDrawBorders(true);
            chart.setBorderColor(getResources().getColor(R.color.gray));

            chart.getDescription().setEnabled(false);
            chart.getLegend().setEnabled(false);

            chart.getXAxis().setEnabled(true);
            chart.getAxisLeft().setDrawGridLines(false);
            chart.getAxisRight().setDrawGridLines(false);
            chart.getXAxis().setDrawGridLines(false);

            chart.setScaleEnabled(false);

            List<Entry> yValues = new ArrayList<>();
            List<String> xValues = new ArrayList<>();
            GregorianCalendar date = new GregorianCalendar();
            SimpleDateFormat df;
            baseTimeMillis = 0l;
            String dateFromLog;
            boolean isImperialSystem = TNUtil.isImperialSystem();

            // Walks from the last index (oldest) to index 0 (newest), so x values grow as entries
            // are added.
            for (int i = log.size() - 1; i >= 0; i--) {
                df = new SimpleDateFormat("yyyy-MM-dd");
                // Keeps only the date part before "T" of the stored timestamp, so entries on the
                // same day map to the same x.
                dateFromLog = log.get(i).getDate().substring(0, log.get(i).getDate().indexOf("T"));
                date.setTime(new Date(df.parse(dateFromLog).getTime()));
                // Calendar.HOUR is the 12-hour field; the date parses to midnight with AM set, so
                // this pins every point to 01:00 of its day.
                date.set(Calendar.HOUR, 1);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);

                // The first iteration is the oldest entry, which defines day zero.
                if (i == log.size() - 1) {//Check if first Date
                    baseTimeMillis = date.getTimeInMillis();
                }

                // Day offset, rounded. Two entries three days apart differ by 259,200,000 ms,
                // which divides to 3.0; a 23-hour day across a clock change gives about 2.96,
                // which still rounds to 3.
                int value = (int) Math.round((date.getTimeInMillis() - baseTimeMillis) / (1000d * 60 * 60 * 24));
                Log.d("TN-DEBUG", " VALUE : " + value);
                Log.d("TN-DEBUG", " Date : " + date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR));

                // Stored amounts are in kg; in imperial mode the y value is converted to lb.
                if (isImperialSystem) {
                    yValues.add(new Entry(value, ValsaTroFormules.kgToLb((float) log.get(i).getAmount())));
                } else {
                    yValues.add(new Entry(value, (float) log.get(i).getAmount()));
                }
            }

            LineDataSet set1 = new LineDataSet(yValues, getResources().getString(R.string.weight));
            set1.setColor(getResources().getColor(R.color.my_primary));
            set1.setDrawHorizontalHighlightIndicator(true);
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(true);
            set1.setCircleColors(new int[]{getResources().getColor(R.color.my_accent)});

            final Drawable drawable;

            // The gradient drawable fill is used on API 18 and up; older versions fall back to a
            // solid primary color.
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_chart);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(getResources().getColor(R.color.my_primary));
            }

            set1.setDrawValues(false);
            set1.setValueTextSize(12f);
            set1.setDrawFilled(true);

            set1.setMode(LineDataSet.Mode.LINEAR);

            LineData data = new LineData(set1);

            chart.setData(data);

            XAxis top = chart.getXAxis();
            top.setPosition(XAxis.XAxisPosition.BOTTOM);
            // At most 360 x units, which are days here, are visible at once.
            chart.setVisibleXRangeMaximum(360);

            AxisBase xAxis = chart.getXAxis();
            xAxis.setGranularityEnabled(true);
            // A granularity of 1 keeps axis labels on whole days, matching the integer offsets
            // above.
            xAxis.setGranularity(1);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    try {
                        GregorianCalendar date = new GregorianCalendar();
                        // Reverses the offset. For example, value 3 gives baseTimeMillis plus 3 ×
                        // 86,400,000 ms, formatted as day/month with a 1-based month.
                        date.setTimeInMillis(baseTimeMillis + ((int) value * 24L * 60 * 60 * 1000));
                        return date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1);
                    } catch (Exception e) {
                        return "";
                    }
                }
            });

            // Resets any previous viewport before redrawing with the new data.
            chart.fitScreen();
            chart.invalidate();

            chart.setVisibility(View.VISIBLE);

        } else {
            textViewEmpty.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
        }
    }

    @Override
    public void setWeightList ( @NotNull WeightModelResponse response){
        // Plain list loads never trigger the in-app review.
        setWeightList(response, false);
    }

    @Override
    public void setWeightList(@NotNull WeightModelResponse response, boolean shouldReview) {
        if (!isAdded()) {
            return;
        }

        includeLoadign.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        weightRecyler.setLayoutManager(layoutManager);
        weightRecyler.setAdapter(weightAdapter);
        weightRecyler.setHasFixedSize(false);

        weightAdapter.setListView(response.getWeightList(), getContext(), this);
        log = response.getWeightList();
        try {
            renderChart();
        } catch (ParseException e) {
            Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
        }

        // A review is requested only when asked, with at least two entries, and when the newest
        // weight is below the previous one. For example, 71.8 after 72.5 qualifies; 73 after 72.5
        // does not.
        if (shouldReview && log.size() >= 2 && log.get(0).getAmount() < log.get(1).getAmount()){
            weightPresenter.openInappReview(getActivity());
        }
    }

    @Override
    public void displayError(Throwable error){
        if (!isAdded()) {
            return;
        }

        // The error is reduced to a code and posted on the EventBus under the dialog-error name;
        // this class does not show it itself.
        int errorCode = DialogHelper.Static.errorCode(error);

        BusEvent<Integer> busEvent = new BusEvent<>(errorCode, ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
        EventBus.getDefault().post(busEvent);

        includeLoadign.setVisibility(View.GONE);
    }

    @Override
    public void weightClickListener ( int position, final WeightModel obj){
        // Deletion is refused when the adapter holds one item or fewer. This keeps at least one
        // entry for deleteWeightItem to use as the profile weight.
        if (weightRecyler.getAdapter().getItemCount() <= 1) {
            TNDialogConfirm dialogConfirm = new TNDialogConfirm(getActivity(), true);
            dialogConfirm.setTitle(getString(R.string.ops));
            dialogConfirm.setMsg(getString(R.string.weight_delete_msg_error));
            dialogConfirm.show();
        } else {

            final String date = TNtextUtil.Companion.dateToDDMMYYYY(obj.getDate());

            final TNDialogConfirm dialogConfirm = new TNDialogConfirm(getActivity());
            dialogConfirm.setTitle(getString(R.string.attention));
            dialogConfirm.setMsg(getString(R.string.weight_delete_msg, date));
            dialogConfirm.setConfirmTxt(getString(R.string.yes));
            dialogConfirm.setCancelTxt(getString(R.string.no));
            dialogConfirm.setOnConfirmListener(new TNDialogConfirm.OnConfirmListener() {

                @Override
                public boolean onConfirm(TNDialogConfirm dialog) {
                    // Passes the entry's id and list position; deleteWeightItem later removes that
                    // same position from the log.
                    weightPresenter.deleteWeight(obj.getId(), position);
                    includeLoadign.setVisibility(View.VISIBLE);
                    return true;
                }

                @Override
                public void onCancel(TNDialogConfirm dialog) {
                }
            });

            dialogConfirm.show();
        }
    }

    // Rating dialog state
    final int ratingMax = 5;
    /**
     * Bounds of the star loop: stars rating_1 to rating_5, and a rating of 5 counts as "good".
     */
    final int ratingMin = 1;
    final int ratingCount = 5;
    /**
     * The star picked in the rating dialog; 0 means none has been picked yet.
     */
    int rating = 0;


    /**
     * Fills stars 1 to ratingCount and empties the rest, then shows the good or bad follow-up
     * container. An analytics event is sent only for the first pick.
     */
    private void setRating(int ratingCount, View view){
        boolean firstRating = false;
        if(rating == 0){
            firstRating = true;
        }
        rating = ratingCount;
        for(int i = ratingMin; i <= ratingMax; i++){

            // Star views are found by the resource names rating_1 to rating_5 in the app package.
            ImageView imagem = view.findViewById(getResources().getIdentifier("rating_" + i, "id", getActivity().getPackageName()));
            if(i <= ratingCount){
                imagem.setImageResource(R.drawable.star_black);
            }else{
                imagem.setImageResource(R.drawable.star_border_black);
            }

        }

        // For example, 5 stars shows the good container, while 4 or fewer shows the bad one.
        if(ratingCount >= ratingMax) {
            view.findViewById(R.id.good_rating_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bad_rating_container).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.bad_rating_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.good_rating_container).setVisibility(View.GONE);
        }

        // firstRating was captured before rating was overwritten, so later taps change the stars
        // without logging again.
        if (firstRating) {
            if (rating == ratingMax) {
                Analytics.INSTANCE.customEvent("Max Rating");
            } else {
                Analytics.INSTANCE.customEvent("Rating");
            }
        }
    }

    /**
     * Sends the user id, rating and comment as a JSON map through the userFeedback API from an
     * AsyncTask. Success and failure are only logged.
     */
    private void postAnswer(final int rating, final String text){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                LinkedTreeMap<String, Object> json = new LinkedTreeMap<>();
                json.put("user_id", User.id());
                json.put("rating", rating);
                json.put("comment", text);

                Log.d("debug", "Sent: "+ JsonUtil.toString(json));

                ClientAPI.getProtocol().userFeedback(json, new Callback<Response>() {
                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("debug", "Error! "+error.getMessage());
                    }

                    @Override
                    public void success(Response response, Response response2) {
                        Log.d("debug", "Success! "+ response.toString());
                    }
                });

                return null;
            }
        }.execute();
    }

    private void showRatingDialog(){

        // A boolean resource turns the whole dialog off; in that case no preference is written
        // either.
        if(!ValsaTroApplication.context.getResources().getBoolean(R.bool.rate_dialog)){
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        final View view = getActivity().getLayoutInflater().inflate(R.layout.activity_rate, null);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(true);

        for(int i = ratingMin; i <= ratingMax; i++){

            // Each star's listener captures its own 1-based value through this per-iteration final
            // copy.
            final int ratingCount = i;

            final ImageView imagem = view.findViewById(getResources().getIdentifier("rating_" + i, "id", getActivity().getPackageName()));
            imagem.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    setRating(ratingCount, view);
                }
            });
        }

        view.findViewById(R.id.close_sparkles).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // All follow-up containers start hidden until a star is picked or feedback is sent.
        view.findViewById(R.id.thankyou_container).setVisibility(View.GONE);
        view.findViewById(R.id.bad_rating_container).setVisibility(View.GONE);
        view.findViewById(R.id.good_rating_container).setVisibility(View.GONE);

        view.findViewById(R.id.rate_yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market URI first and falls back to the web store page when
                // no activity handles it.
                Uri uri = Uri.parse("market://details?id=br.com.valsatro.app");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=br.com.valsatro.app")));
                }
                dialog.cancel();
            }
        });

        view.findViewById(R.id.rate_no_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        view.findViewById(R.id.feedback_send_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TextView feedback_text = view.findViewById(R.id.feedback_text);
                String feedback = feedback_text.getText().toString();
                Log.d("debug", feedback);
                // Sends the current rating field, which is still 0 if no star was tapped.
                postAnswer(rating, feedback);

                //Remove rating container and display thankyou
                view.findViewById(R.id.rating_container).setVisibility(View.GONE);
                view.findViewById(R.id.thankyou_container).setVisibility(View.VISIBLE);

                // After the thank-you view is shown, the dialog closes itself 1000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.cancel();
                    }
                }, 1000);
            }
        });

        //Save dialog already shown key
        ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit().putBoolean(HAS_SHOWN_BEFORE_KEY, true).apply();

        // The preference above is written before this check, so the dialog counts as shown even
        // when the activity is finishing and show() is skipped.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void addWeightItem(boolean updateProfile, @NotNull UpdateCreateOrDeleteWeightResponse response, @NotNull WeightModel weight) {
        Analytics.INSTANCE.addWeight(true);
        if (!isAdded()) {
            return;
        }

        if (updateProfile) {
            // Profile weight is updated only when the presenter passes the flag.
            WeightSharedKt.updateProfileWeight(weight.getAmount());
        }
        includeLoadign.setVisibility(View.GONE);
        // Copies the server id so a later delete can reference this entry.
        weight.setId(response.getId());
        WeightSharedKt.keepWeighing(weight);
        if (log == null) {
            log = new ArrayList<>();
        }
        // Inserted at index 0 to keep the log newest-first.
        log.add(0, weight);

        TNUtil.setRegisterWeight(DateUtils.INSTANCE.getDateStr(new Date()));
        // Refreshes the adapter and chart from the updated log.
        updateData();

        try {
            renderChart();
        } catch (ParseException e) {
            Toast.makeText(getContext(), "Erro ao carregar gráfico", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void updateList(UpdateExercise updateExercise, boolean updateProfile) {
        if (!isAdded()) {
            return;
        }

        if (updateProfile) {
            WeightSharedKt.updateProfileWeight(updateExercise.getAmount());
        }
        // the weighing changed is today's, the newest
        log.get(0).setAmount(updateExercise.getAmount());
        WeightSharedKt.keepWeighing(log.get(0));
        // Calling onResume directly also resets the toolbar title and runs loadData again.
        onResume();
    }

    @Override
    public void deleteWeightItem(int position) {
        if (!isAdded()) {
            return;
        }

        includeLoadign.setVisibility(View.GONE);
        // The entry is forgotten by its id before it is removed, while it can still be read at
        // this position.
        WeightSharedKt.forgetWeighing(log.get(position).getId());
        log.remove(position);
        //update weight profile
        WeightSharedKt.updateProfileWeight(log.get(0).getAmount());
        updateData();
    }
}
