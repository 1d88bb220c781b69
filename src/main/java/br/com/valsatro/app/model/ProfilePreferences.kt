package br.com.valsatro.app.model

import android.content.Context
import android.content.SharedPreferences
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.api.model.ProfileApi
import com.google.gson.Gson

/**
 * Keeps the profile in its wire form (ProfileApi) as JSON in its own preferences file.
 */
object ProfilePreferences {

    private const val PROFILE_PREF = "profile"
    private const val PROFILE_KEY = "profile_api"

    private val preferences: SharedPreferences
        get() = ValsaTroApplication.context.getSharedPreferences(PROFILE_PREF, Context.MODE_PRIVATE)

    /**
     * The stored profile, or an empty ProfileApi when none was stored yet.
     */
    fun get(): ProfileApi {
        val json = preferences.getString(PROFILE_KEY, null) ?: return ProfileApi()
        return Gson().fromJson(json, ProfileApi::class.java)
    }

    fun update(profileApi: ProfileApi) {
        preferences.edit().putString(PROFILE_KEY, Gson().toJson(profileApi)).apply()
    }

    fun clear() {
        preferences.edit().clear().commit()
    }
}
