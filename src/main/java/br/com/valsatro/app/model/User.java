package br.com.valsatro.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.util.JsonUtil;

/**
 * The user's JSON from the last login or profile response. It is kept in the "appInfo"
 * preferences, so it survives restarts and goes away on logout.
 */
public class User {

    private static final String USER_DATA_KEY = "userData";

    private static LinkedTreeMap data;

    public static void setData(LinkedTreeMap data) {
        User.data = data;
        getPreferences().edit().putString(USER_DATA_KEY, new Gson().toJson(data)).apply();
    }

    /** The user's id, 0 before the first login. */
    public static int id() {
        return JsonUtil.getInt(getData(), "id", 0);
    }

    public static int scopeId() {
        return JsonUtil.getInt(getData(), "scope_id", 0);
    }

    private static LinkedTreeMap getData() {
        if (data == null) {
            data = JsonUtil.fromString(getPreferences().getString(USER_DATA_KEY, "{}"));
        }
        return data;
    }

    private static SharedPreferences getPreferences() {
        return ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE);
    }
}
