/*
 * Four counters live in one preferences file. Follows and likes go straight to increment. Meal and
 * exercise days first pass incrementDays, which lets each calendar day count once. When any
 * counter reaches its goal, askToRate shows the dialog. Its answer either sets the done flag,
 * which freezes every counter from then on, or zeroes all four counters.
 */
package br.com.valsatro.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import br.com.valsatro.app.R;

/**
 * Counts the good moments (days with a meal or an exercise logged, follows, likes). When one count
 * reaches its goal the user is asked to rate the app: "rate" opens the store and ends the asking,
 * "later" (or back) starts the counts over.
 */
public class RateHelper {

    private static final String PREFS_NAME = "rate_helper";
    private static final String KEY_DONE = "rate_done";
    private static final String KEY_DAYS_MEAL = "days_meal";
    private static final String KEY_DAYS_EXERCISE = "days_exercise";
    private static final String KEY_FOLLOWERS = "followers";
    private static final String KEY_LIKES = "likes";
    /**
     * Appended to a counter key, it names the entry that holds the last day counted, e.g.
     * "days_meal_last_day".
     */
    private static final String LAST_DAY = "_last_day";

    private static final int DAYS_MEAL_GOAL = 3;
    private static final int DAYS_EXERCISE_GOAL = 3;
    private static final int FOLLOWERS_GOAL = 3;
    private static final int LIKES_GOAL = 5;

    public static void incrementDaysMealNumber(Activity activity, Date date) {
        incrementDays(activity, KEY_DAYS_MEAL, date, DAYS_MEAL_GOAL);
    }

    public static void incrementDaysExerciseNumber(Activity activity, Date date) {
        incrementDays(activity, KEY_DAYS_EXERCISE, date, DAYS_EXERCISE_GOAL);
    }

    public static void incrementFollowersNumber(Activity activity) {
        increment(activity, KEY_FOLLOWERS, FOLLOWERS_GOAL);
    }

    public static void incrementLikesNumber(Activity activity) {
        increment(activity, KEY_LIKES, LIKES_GOAL);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A day counts once, however many logs it gets. */
    private static void incrementDays(Activity activity, String key, Date date, int goal) {
        // The day is formatted in the device's time zone, e.g. "20201225", so two logs on the same
        // local date match.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
        SharedPreferences prefs = preferences(activity);
        // The empty default never equals a formatted day, so the very first log always counts.
        if (day.equals(prefs.getString(key + LAST_DAY, ""))) {
            return;
        }
        // The day is stored even when the done flag stops the count inside increment.
        prefs.edit().putString(key + LAST_DAY, day).apply();
        increment(activity, key, goal);
    }

    private static void increment(Activity activity, String key, int goal) {
        SharedPreferences prefs = preferences(activity);
        if (prefs.getBoolean(KEY_DONE, false)) {
            return;
        }
        // Example: with LIKES_GOAL 5, the fifth like stores 5, and 5 >= 5 shows the dialog.
        int count = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, count).apply();
        // The test is >= rather than ==. If the activity is finishing, the count is still saved,
        // and the next event (6 >= 5) asks again.
        if (count >= goal && !activity.isFinishing()) {
            askToRate(activity);
        }
    }

    private static void askToRate(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    // Done is stored before the store opens, so the dialog never returns even if
                    // the user leaves the store without rating.
                    preferences(activity).edit().putBoolean(KEY_DONE, true).apply();
                    openStore(activity);
                })
                .setNegativeButton(R.string.rate_later, (dialog, which) -> resetCounts(activity))
                .setOnCancelListener(dialog -> resetCounts(activity))
                .show();
    }

    /**
     * Only the counters are zeroed, not the last-day entries, so another log later the same day
     * still does not count.
     */
    private static void resetCounts(Context context) {
        preferences(context).edit()
                .putInt(KEY_DAYS_MEAL, 0)
                .putInt(KEY_DAYS_EXERCISE, 0)
                .putInt(KEY_FOLLOWERS, 0)
                .putInt(KEY_LIKES, 0)
                .apply();
    }

    private static void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // This web page is the fallback when no app handles the market: scheme.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
