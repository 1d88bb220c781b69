/*
 * Session values live in a private SharedPreferences file fetched through CoreInjector on every
 * access, so the core component must exist before any read or write. Only profile is held in
 * memory. Writes use apply(), which saves in the background, and clear() wipes profile and every
 * stored key.
 */
package br.com.quarenex.auth

import android.content.Context
import android.content.SharedPreferences
import br.com.quarenex.auth.model.Profile
import br.com.quarenex.core.di.CoreInjector

/**
 * The session the host app hands to the quarenex modules, kept in SharedPreferences. It only
 * stores what it is told: subscriber stays null (unknown) until a caller sets it.
 */
object Auth {
    private const val SUBSCRIBER = "subscriber"
    private const val AUTH = "auth"
    private const val FEATURES = "features"
    private const val EXTERNAL_KEY = "externalKey"
    private const val SPLITTING_TEST = "splittingTest"

    private val prefs: SharedPreferences
        get() = CoreInjector.coreComponent.context.getSharedPreferences("quarenex_auth", Context.MODE_PRIVATE)

    var profile: Profile? = null

    /**
     * The key's presence gives three states: never set or removed reads null, and a stored false
     * reads false.
     */
    var subscriber: Boolean?
        get() = if (prefs.contains(SUBSCRIBER)) prefs.getBoolean(SUBSCRIBER, false) else null
        set(value) = prefs.edit().apply { if (value == null) remove(SUBSCRIBER) else putBoolean(SUBSCRIBER, value) }.apply()

    var auth: String?
        get() = prefs.getString(AUTH, null)
        /**
         * JvmName renames the Java accessors of this property and of features, so they do not
         * clash with setAuth, getFeatures and setFeatures below.
         */
        @JvmName("putAuth") set(value) = prefs.edit().putString(AUTH, value).apply()

    var features: String?
        @JvmName("features") get() = prefs.getString(FEATURES, null)
        @JvmName("putFeatures") set(value) = prefs.edit().putString(FEATURES, value).apply()

    fun setSubscriber(value: Boolean) { subscriber = value }

    fun setAuth(value: String) { auth = value }

    fun getFeatures(): String? = features

    fun setFeatures(value: String) { features = value }

    fun setExternalKey(key: String?) = prefs.edit().putString(EXTERNAL_KEY, key).apply()

    fun setSplittingTest(group: String) = prefs.edit().putString(SPLITTING_TEST, group).apply()

    fun clear() {
        profile = null
        prefs.edit().clear().apply()
    }
}
