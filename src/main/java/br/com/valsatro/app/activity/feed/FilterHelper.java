package br.com.valsatro.app.activity.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

/**
 * The feed filter the user chose, kept in the default preferences (so a logout drops it): the
 * category flags, the sort, the calorie range and the period, with the values of "no filter" as
 * defaults.
 */
public class FilterHelper {

    private static final String FILTER = "feed_filter";
    private static final String SORT = "feed_sort";
    private static final String MIN = "feed_min";
    private static final String MAX = "feed_max";
    private static final String PERIOD = "feed_period";

    private static final String DEFAULT_FILTER = "1111111111111";
    private static final String DEFAULT_SORT = "0";
    private static final int DEFAULT_MIN = 0;
    private static final int DEFAULT_MAX = 3000;
    private static final String DEFAULT_PERIOD = "all";

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(ValsaTroApplication.context);
    }

    public static String getFilter() {
        return preferences().getString(FILTER, DEFAULT_FILTER);
    }

    public static String getSort() {
        return preferences().getString(SORT, DEFAULT_SORT);
    }

    public static int getMin() {
        return preferences().getInt(MIN, DEFAULT_MIN);
    }

    public static int getMax() {
        return preferences().getInt(MAX, DEFAULT_MAX);
    }

    public static String getPeriod() {
        return preferences().getString(PERIOD, DEFAULT_PERIOD);
    }

    public static void saveFilter(String filter, String sort, int min, int max, String period) {
        preferences().edit()
                .putString(FILTER, filter)
                .putString(SORT, sort)
                .putInt(MIN, min)
                .putInt(MAX, max)
                .putString(PERIOD, period)
                .apply();
    }

    public static void resetFilter() {
        saveFilter(DEFAULT_FILTER, DEFAULT_SORT, DEFAULT_MIN, DEFAULT_MAX, DEFAULT_PERIOD);
    }

    /**
     * Describes an active filter: the calorie range, how many of the categories are on when not
     * all are, and the period when it isn't "all".
     */
    public static String getTextFromFilter(String filter, String sort, int min, int max, String period) {
        Context context = ValsaTroApplication.context;
        StringBuilder text = new StringBuilder(context.getString(R.string.feed_filter_calories, min, max));
        int on = 0;
        for (char flag : filter.toCharArray()) {
            if (flag == '1') {
                on++;
            }
        }
        if (on < filter.length()) {
            text.append(" · ").append(context.getString(R.string.feed_filter_categories, on, filter.length()));
        }
        if (period != null && !DEFAULT_PERIOD.equals(period)) {
            text.append(" · ").append(context.getString(R.string.feed_filter_period, period));
        }
        return text.toString();
    }
}
