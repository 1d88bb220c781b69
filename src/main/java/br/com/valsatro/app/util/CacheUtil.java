package br.com.valsatro.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.valsatro.app.ValsaTroApplication;

/**
 * Keeps the last server answers (the feed JSON...) so a screen can show them at once, and offline.
 */
public class CacheUtil {

    private static final String PREFS_NAME = "cache";

    private static SharedPreferences preferences() {
        return ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringCache(SharedPreferenceFeedUtil key) {
        return preferences().getString(key.getKey(), "");
    }

    public static void saveStringCache(String value, SharedPreferenceFeedUtil key) {
        preferences().edit().putString(key.getKey(), value == null ? "" : value).apply();
    }
}
