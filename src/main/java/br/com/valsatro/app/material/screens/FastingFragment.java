/*
 * Runs an intermittent-fasting timer screen whose state lives in the "appInfo" shared preferences
 * rather than in the fragment: "jejum" holds the start time in epoch milliseconds, "jejum_dur"
 * holds the chosen length in seconds, and "jejum_first" controls whether the welcome dialog shows
 * on open. onResume calls updateJejum, which either shows the start button or resumes a running
 * fast from the stored start. Starting goes through a bottom-sheet picker into startJejum, and the
 * stop button leads to finishJejum. A fast of eight hours or more asks for a meal, and makePost
 * then saves a watermarked image to that meal's log, uploads it and opens the diary entry. onPause
 * cancels the ticking timer, so the display is rebuilt from preferences each time the screen
 * returns.
 */
package br.com.valsatro.app.material.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.alarms.FastingAlarm;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.MealLog;
import br.com.valsatro.app.model.consts.LevelVisibility;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.util.PhotoManagerUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.WaterMark;
import br.com.valsatro.app.valuespicker.SelectValuesBottomSheet;
import br.com.valsatro.app.view.dialog.TNDialogConfirm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class FastingFragment extends ScreenFragment {
    /**
     * Per-second ticker for the elapsed-time display; it is replaced on each start or resume and
     * cancelled in onPause, updateJejum and finishJejum.
     */
    private CountDownTimer jejumTimer;
    /**
     * Root of the inflated layout, set in onCreateView; every helper finds its widgets through it,
     * so none of them may run before onCreateView.
     */
    private View view;
    /**
     * Elapsed seconds of the last stopped fast, written by finishJejum and read later by makePost
     * for the watermark text once a meal is picked.
     */
    private long fastingDuration;
    /**
     * Date of the meal log looked up in makePost, reused there for the diary route.
     */
    private Date currentDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.menu_label_fasting));

        view = inflater.inflate(R.layout.fragment_fasting, null);

        setHasOptionsMenu(true);

        // The welcome dialog appears on every open until its OK button stores false under
        // "jejum_first"; the default of true covers a first install.
        if (ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getBoolean("jejum_first", true)) {
            showWelcomeDialog();
        }

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.info_menu, menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ok;
        // Handle item selection
        switch (item.getItemId()) {
            // The info menu item reopens the same welcome dialog shown on first open.
            case R.id.item_info:
                showWelcomeDialog();
                ok = true;
                break;
            default:
                ok = super.onOptionsItemSelected(item);
                break;
        }
        return ok;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the screen from the stored start time, so a fast begun earlier, even before the
        // app was closed, shows its current elapsed time.
        updateJejum();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the per-second view updates while the fragment is not shown; the fast itself keeps
        // going because its start time is stored, and onResume starts a new ticker.
        if (jejumTimer != null) {
            jejumTimer.cancel();
        }
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_jejum;
    }

    /* Functions for the Int Jejum */

    private void startJejum(final int durationTimeSeconds, final View v) {

        // Starts a fast of durationTimeSeconds from now; v is the start button, which from here on
        // stops the fast instead of starting one.
        Analytics.customEvent("Fasting Start");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishJejum(v);
            }
        });

        final TextView tvjejumTimer = (TextView) view.findViewById(R.id.jejum_timer);
        final TextView tvjejumTimeFinish = (TextView) view.findViewById(R.id.jejum_time_finish);
        final ProgressBar jejumBar = (ProgressBar) view.findViewById(R.id.jejum_bar);
        GregorianCalendar start = new GregorianCalendar();
        final long startTime = start.getTimeInMillis();

        // Persisting the start and duration lets updateJejum and resumeJejum rebuild the same fast
        // after a pause or restart, and the start also tells finishJejum how long the fast ran.
        ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit().putLong("jejum", startTime).apply();
        ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit().putInt("jejum_dur",durationTimeSeconds).apply();


        jejumBar.setVisibility(View.VISIBLE);
        jejumBar.setProgress(0);
        // Bar units are seconds, matching the elapsed seconds set on each tick; e.g. a 16-hour
        // fast gives a max of 57600 and is half full at 28800.
        jejumBar.setMax(durationTimeSeconds);

        GregorianCalendar cal = new GregorianCalendar();
        cal.add(Calendar.SECOND, durationTimeSeconds);


        tvjejumTimeFinish.setVisibility(View.VISIBLE);
        // Shows the expected end as an unpadded hour and two-digit minutes, e.g. a start at 21:30
        // with 12 hours reads 9h30; no date is shown, so an end on the next day looks the same.
        tvjejumTimeFinish.setText(getString(R.string.finish_time) + cal.get(Calendar.HOUR_OF_DAY) + "h" + String.format("%02d", cal.get(Calendar.MINUTE)));

        // Long.MAX_VALUE keeps the ticker from reaching onFinish in practice and uses it only as a
        // one-second tick; elapsed time comes from the wall clock minus the stored start rather
        // than from millisUntilFinished, so the count keeps going past the chosen duration.
        jejumTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            public void onTick(long millisUntilFinished) {
                long millis = (new GregorianCalendar()).getTimeInMillis() - startTime;
                long secs = millis / 1000;

                tvjejumTimer.setText(formatTime2(secs));
                // Once the chosen duration has passed, the elapsed seconds exceed the bar's max
                // and the bar stays full.
                jejumBar.setProgress((int)secs);


                Log.d("debug", jejumBar.getX() + "," + jejumBar.getY());

            }

            public void onFinish() {

            }
        };

        jejumTimer.start();

        // The alarm is scheduled only when the fasting alarm setting is already on.
        if(FastingAlarm.Companion.getAlarmEnabled()) {
            setJejumAlarm(durationTimeSeconds);
        }
    }

    private void setJejumAlarm(int secs) {

        // Schedules the fasting alarm secs seconds from now and marks the done notice as the next
        // one; finishJejum calls cancelNextAlarm when a fast is stopped.
        GregorianCalendar cal = new GregorianCalendar();
        Log.d("debug",new SimpleDateFormat().format(cal.getTime()) + cal.get(Calendar.SECOND));
        cal.add(Calendar.SECOND, secs);
        Log.d("debug", new SimpleDateFormat().format(cal.getTime()) + cal.get(Calendar.SECOND));


        FastingAlarm.Companion.setAlarmEnabled(true);
        FastingAlarm.Companion.setAlarm(cal.getTimeInMillis());
        FastingAlarm.Companion.setNextAlarm(FastingAlarm.Companion.getFASTING_DONE());

    }


    /**
     * Formats seconds as hours and minutes and drops the seconds; hours are not wrapped at 24,
     * e.g. 30000 gives 08:20 and 90000 gives 25:00.
     */
    private String formatTime(long secs) {
        String s = "";
        s += String.format("%02d", (secs / (60 * 60))) + ":";
        s += String.format("%02d", (secs % (60 * 60)) / 60);
        return s;
    }

    /**
     * Same as formatTime with seconds added, e.g. 3725 gives 01:02:05 (3725/3600 = 1, 125/60 = 2,
     * 125%60 = 5).
     */
    private String formatTime2(long secs) {
        String s = "";
        s += String.format("%02d", (secs / (60 * 60))) + ":";
        s += String.format("%02d", (secs % (60 * 60)) / 60) + ":";
        s += String.format("%02d", (secs % (60 * 60)) % 60);
        return s;
    }

    /**
     * Returns the card to its start state after a cancelled or recorded fast; it only touches
     * views, so callers must clear the stored start themselves.
     */
    private void restartJejum() {
        TextView timer = ((TextView) view.findViewById(R.id.jejum_timer));
        timer.setText("00:00:00");
        timer.setVisibility(View.VISIBLE);

        TextView tv = ((TextView) view.findViewById(R.id.jejum_start));

        tv.setTextColor(getResources().getColor(R.color.jejum_start));
        view.findViewById(R.id.jejum_time_finish).setVisibility(View.GONE);
        ProgressBar jejumBar = (ProgressBar) view.findViewById(R.id.jejum_bar);
        jejumBar.setProgress(0);

        tv.setText(getString(R.string.start_2));

        tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.start_jejum));

        // The button opens the duration picker again.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStartJejum(v);
            }
        });
    }


    /**
     * Shows the fasting info dialog. Only OK records that it was seen; leaving through the guide
     * link keeps "jejum_first" true, so the dialog shows again the next time the screen opens.
     */
    private void showWelcomeDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        final View alertView = getActivity().getLayoutInflater().inflate(R.layout.fasting_alert, null);
        alertDialog.setView(alertView);

        Button ok = (Button) alertView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit().putBoolean("jejum_first", false).apply();
                alertDialog.cancel();
            }
        });

        TextView moreInfo = (TextView) alertView.findViewById(R.id.more_info);
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouTN.route(getAppCompatActivity(), "guide");
                alertDialog.cancel();
            }
        });

        // Taps outside the dialog do not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();


    }


    private void updateJejum() {

        // A boolean resource can turn the feature off; the whole card is then hidden and no stored
        // state is read.
        if (getResources().getBoolean(R.bool.jejum_int)) {

            // A ticker left from an earlier resume is stopped before resumeJejum may create a new
            // one.
            if (jejumTimer != null) {
                jejumTimer.cancel();
            }

            final long start = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getLong("jejum", 0);



            // A start of 0 is the "no fast" sentinel. It is the default of the getLong above and
            // is written back in finishJejum when a fast is recorded or cancelled.
            if (start == 0) {
                TextView timer = ((TextView) view.findViewById(R.id.jejum_timer));
                timer.setText("00:00:00");


                ProgressBar jejumBar = (ProgressBar) view.findViewById(R.id.jejum_bar);
                jejumBar.setProgress(0);

                timer.setVisibility(View.VISIBLE);
                TextView tv = ((TextView) view.findViewById(R.id.jejum_start));
                view.findViewById(R.id.jejum_time_finish).setVisibility(View.GONE);
                tv.setTextColor(getResources().getColor(R.color.jejum_start));
                tv.setText(getString(R.string.start_2));
                tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.start_jejum));
                view.findViewById(R.id.jejum_start).setVisibility(View.VISIBLE);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectStartJejum(v);
                    }
                });

            } else {
                resumeJejum(start);
            }
        }else{
            view.findViewById(R.id.jejum_card).setVisibility(View.GONE);
        }
    }

    private void selectStartJejum(final View v) {


        final TextView tvJejumTimer =(TextView)view.findViewById(R.id.jejum_timer);
        // Offers 8, 12 and 16 hours, and the picked position becomes seconds, e.g. position 1
        // gives 60*60*12 = 43200; v is the tapped button, handed on to startJejum to be rewired.
        List<SelectValuesBottomSheet.ValuesPickerItem> values = new ArrayList<SelectValuesBottomSheet.ValuesPickerItem>();
        values.add(SelectValuesBottomSheet.ValuesPickerItem.build(getActivity()).setTitle("8 "+getResources().getString(R.string.horas)));
        values.add(SelectValuesBottomSheet.ValuesPickerItem.build(getActivity()).setTitle("12 "+getResources().getString(R.string.horas)));
        values.add(SelectValuesBottomSheet.ValuesPickerItem.build(getActivity()).setTitle("16 "+getResources().getString(R.string.horas)));

        SelectValuesBottomSheet.show(getActivity(), values, R.string.select_jejum_interval, new SelectValuesBottomSheet.SelectValuesCallback() {
            @Override
            public void onSelectedValue(int position, SelectValuesBottomSheet.ValuesPickerItem item) {

                // The button switches to its stop look before the fast starts.
                view.findViewById(R.id.jejum_time_finish).setVisibility(View.GONE);
                TextView tv = ((TextView) view.findViewById(R.id.jejum_start));
                tv.setText(getResources().getString(R.string.stop));
                tv.setTextColor(getResources().getColor(R.color.jejum_stop));
                tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.stop_jejum));

                switch (position) {
                    case 0:
                        tvJejumTimer.setVisibility(View.VISIBLE);
                        startJejum(60*60*8,v);
                        break;
                    case 1:
                        tvJejumTimer.setVisibility(View.VISIBLE);
                        startJejum(60*60*12,v);
                        break;
                    case 2:
                        tvJejumTimer.setVisibility(View.VISIBLE);
                        startJejum(60*60*16,v);
                        break;
                    case 3:
                        tvJejumTimer.setVisibility(View.VISIBLE);
                        startJejum(10,v);
                        break;
                }
            }
        });
    }

    private void finishJejum(final View v) {

        // Elapsed whole seconds since the stored start; e.g. a start nine hours ago gives 32400,
        // which is past the 28800-second threshold below.
        final long now = (new GregorianCalendar()).getTime().getTime();
        final long start = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getLong("jejum", 0);

        final long diff = (now - start) / 1000;

        fastingDuration = diff;

        // Fasts under eight hours, whatever length was chosen, need confirmation and are discarded
        // without a meal entry; eight hours or more counts as done, even short of a chosen 12 or
        // 16.
        if(fastingDuration < 60*60*8) {

            final TNDialogConfirm confirmDialog = new TNDialogConfirm(getActivity());
            confirmDialog.setTitle(ValsaTroApplication.context.getString(R.string.are_you_sure));
            confirmDialog.setMsg(ValsaTroApplication.context.getString(R.string.cancel_fasting_confirmation));
            confirmDialog.setConfirmTxt(getString(R.string.fasting_cancel_confirm));
            //Extra funcion que retorna un true en caso de continuar el posteo
            confirmDialog.setOnConfirmListener(new TNDialogConfirm.OnConfirmListener() {
                // Confirming clears only the start time, which updateJejum reads as no fast;
                // "jejum_dur" stays until the next start overwrites it.
                public boolean onConfirm(final TNDialogConfirm alert) {
                    FastingAlarm.Companion.cancelNextAlarm();
                    if (jejumTimer != null) {
                        jejumTimer.cancel();
                    }
                    ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit().putLong("jejum", 0).apply();

                    restartJejum();
                    return true;
                }

                // Declining leaves the timer, alarm and stored start untouched, so the fast
                // continues.
                public void onCancel(final TNDialogConfirm alert) {}
            });

            confirmDialog.show();
        }

        else {


            FastingAlarm.Companion.cancelNextAlarm();
            if (jejumTimer != null) {
                jejumTimer.cancel();
            }
            view.findViewById(R.id.jejum_start).setVisibility(View.VISIBLE);

            // Both keys are cleared here, so a later resume shows the start state even though the
            // card still shows the result for now.
            ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit().putLong("jejum", 0).apply();
            ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit().putLong("jejum_dur", 0).apply();

            TextView tv = ((TextView) view.findViewById(R.id.jejum_start));
            tv.setTextColor(getResources().getColor(R.color.jejum_finished));

            tv.setText(getString(R.string.erase));
            tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.erase_jejum));

            TextView timerFinish = ((TextView) view.findViewById(R.id.jejum_time_finish));
            // Reports the duration in hours and minutes, e.g. 9 hours 15 minutes elapsed reads
            // 09:15.
            timerFinish.setText(getString(R.string.you_reached) + " " + formatTime(fastingDuration) + " " + getResources().getString(R.string.in) + " " + getResources().getString(R.string.fasting));

            // The meal picker opens right away, and the erase click set below only resets the
            // card, so it does not wait for a meal to be picked.
            selectMeal();
            //Seleccion de comida
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartJejum();
                }
            });
        }


    }

    private void resumeJejum(final long start) {


        // Rebuilds a running fast from its stored start by restoring the stop button, the end time
        // and a ticker counting from that start; it mirrors startJejum but writes no preferences
        // and schedules no alarm.
        final TextView tvjejumTimer = (TextView) view.findViewById(R.id.jejum_timer);
        final TextView tvjejumTimeFinish = (TextView) view.findViewById(R.id.jejum_time_finish);
        tvjejumTimer.setVisibility(View.VISIBLE);
        tvjejumTimeFinish.setVisibility(View.VISIBLE);



        final ProgressBar jejumBar = (ProgressBar) view.findViewById(R.id.jejum_bar);

        int jejumDuration = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).getInt("jejum_dur",0);
        // Duration is in seconds, the unit startJejum stored, so the max matches the elapsed
        // seconds set on each tick.
        jejumBar.setMax(jejumDuration);


        TextView tv = ((TextView) view.findViewById(R.id.jejum_start));

        tv.setVisibility(View.VISIBLE);
        tv.setText(getResources().getString(R.string.stop));
        tv.setTextColor(getResources().getColor(R.color.jejum_stop));
        tv.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.stop_jejum));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishJejum(v);
            }
        });


        Date date = new Date(start);
        GregorianCalendar cal = new GregorianCalendar();

        cal.setTime(date);
        // The end time is computed from the stored start rather than from now, so it stays the
        // same across resumes.
        cal.add(Calendar.SECOND, jejumDuration);


        tvjejumTimeFinish.setVisibility(View.VISIBLE);
        tvjejumTimeFinish.setText(getString(R.string.finish_time) + cal.get(Calendar.HOUR_OF_DAY) + "h" + String.format("%02d", cal.get(Calendar.MINUTE)));


        jejumTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            public void onTick(long millisUntilFinished) {
                // Counting from the stored start includes any time spent away from the screen.
                long millis = (new GregorianCalendar()).getTimeInMillis() - start;
                long secs = millis / 1000;


                tvjejumTimer.setText(formatTime2(secs));
                jejumBar.setProgress((int)secs);

            }

            public void onFinish() {

            }
        };

        jejumTimer.start();
    }
    private String pathPhotoManager;
    private void selectMeal(){
        // Lists three meals whose positions 0, 1 and 2 the callback maps to Meal values 0, 2 and
        // 4, matching the Meal_0, Meal_2 and Meal_4 labels and icons.
        List<SelectValuesBottomSheet.ValuesPickerItem> values = new ArrayList<SelectValuesBottomSheet.ValuesPickerItem>();
        values.add(SelectValuesBottomSheet.ValuesPickerItem.build(ValsaTroApplication.context).setTitle(R.string.Meal_0).setIcon(ContextCompat.getDrawable(ValsaTroApplication.activity, R.drawable.meal_0_black)));
        values.add(SelectValuesBottomSheet.ValuesPickerItem.build(ValsaTroApplication.context).setTitle(R.string.Meal_2).setIcon(ContextCompat.getDrawable(ValsaTroApplication.activity, R.drawable.meal_2_black)));
        values.add(SelectValuesBottomSheet.ValuesPickerItem.build(ValsaTroApplication.context).setTitle(R.string.Meal_4).setIcon(ContextCompat.getDrawable(ValsaTroApplication.activity, R.drawable.meal_4_black)));
        SelectValuesBottomSheet.show(false, getActivity(), values, R.string.foodlog_form_meal_field_msg, new SelectValuesBottomSheet.SelectValuesCallback() {
            @Override
            public void onSelectedValue(int position, SelectValuesBottomSheet.ValuesPickerItem item) {
                // E.g. the second item, position 1, looks up Meal.valueOf(2).
                makePost(position*2);
            }
        });

    }
    /**
     * Records the finished fast as a meal photo: fetches the log for today and the chosen meal,
     * saves a watermarked fasting picture into that log's image file, makes the log public,
     * uploads it and routes to that meal's diary page.
     */
    private void makePost(int mealPosition) {
        //Obtengo la fecha
        currentDate = new Date();

        //Obtengo el tipo de comida(Meal)
        final MealLog mMealLog = MealLog.getByDateAndMeal(currentDate, Meal.valueOf(mealPosition));
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jejum);
        // The drawable is scaled to a fixed 500 by 600 without filtering before the duration text
        // is drawn on it.
        Bitmap dim = Bitmap.createScaledBitmap(bm, 500, 600, false);

        // fastingDuration still holds the elapsed seconds set by finishJejum, so the watermark
        // shows the same hours and minutes as the card.
        PhotoManagerUtil.saveBitmapToFile(ValsaTroApplication.activity, WaterMark.markFasting(getContext(), dim, formatTime(fastingDuration) + " " + getResources().getString(R.string.in) + " " + getResources().getString(R.string.intermittent_fasting), getAppCompatActivity()), mMealLog.getImageFile().getAbsoluteFile());


        Analytics.customEvent("Fasting Finished");


        mMealLog.visibility = LevelVisibility.Public;

        mMealLog.uploadImage();

        PhotoManagerUtil.deleteTemporaryImageFile(pathPhotoManager);
        // The route uses the ordinal of the log's meal, not the picker position.
        RouTN.route(getAppCompatActivity(), "diary/" + TNUtil.dateFormatToParam(currentDate) + "/meal/" + mMealLog.meal.ordinal());
    }
}
