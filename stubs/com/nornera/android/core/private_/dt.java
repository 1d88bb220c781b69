/* Stand-in for the NorneRa SDK's stored-model base class, under the name the app imports (the SDK is not
   served here): keeps the model's JSON plainly in SharedPreferences under its unique name. The
   cryptography flag is accepted but nothing is encrypted. */
package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public abstract class dt implements Serializable
{
    private static final String PREFERENCES_NAME = "nornera_models";
    private static final String TAG = "NorneRa";

    private final int version;

    protected dt(int version, boolean cryptographyEnabled)
    {
        this.version = version;
    }

    public abstract String getUniqueName();

    public abstract JSONObject parseToJSON() throws bx;

    public abstract void parseFromJSON(JSONObject inputObject) throws bx;

    /**
     * Called by restore() before parsing data stored by an older version.
     */
    protected abstract void onUpgrade(int oldVersion, String data);

    /**
     * Called by restore() before parsing data stored by a newer version.
     */
    protected abstract void onDowngrade(int newVersion, String data);

    public boolean save(Context context)
    {
        try
        {
            return preferences(context).edit()
                    .putInt(versionKey(), version)
                    .putString(dataKey(), parseToJSON().toString())
                    .commit();
        }
        catch (bx e)
        {
            Log.w(TAG, "Could not save " + getUniqueName(), e);
            return false;
        }
    }

    /**
     * Reads the stored copy into this object; false when nothing is stored or it cannot be parsed.
     */
    public boolean restore(Context context)
    {
        SharedPreferences preferences = preferences(context);
        String data = preferences.getString(dataKey(), null);
        if (data == null)
        {
            return false;
        }
        int storedVersion = preferences.getInt(versionKey(), version);
        if (storedVersion < version)
        {
            onUpgrade(storedVersion, data);
        }
        else if (storedVersion > version)
        {
            onDowngrade(storedVersion, data);
        }
        try
        {
            parseFromJSON(new JSONObject(data));
            return true;
        }
        catch (JSONException | bx e)
        {
            Log.w(TAG, "Could not restore " + getUniqueName(), e);
            return false;
        }
    }

    public boolean clear(Context context)
    {
        return preferences(context).edit().remove(versionKey()).remove(dataKey()).commit();
    }

    private SharedPreferences preferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private String versionKey()
    {
        return getUniqueName() + "_version";
    }

    private String dataKey()
    {
        return getUniqueName() + "_data";
    }
}
