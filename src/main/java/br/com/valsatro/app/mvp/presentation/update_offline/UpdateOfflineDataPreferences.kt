/*
 * Keeps one boolean sync flag in the private appInfo shared preferences, read and written through
 * alreadySynced and removed by clear.
 */
package br.com.valsatro.app.mvp.presentation.update_offline

import android.content.Context
import br.com.valsatro.app.ValsaTroApplication

object UpdateOfflineDataPreferences {
    private val SYNCED_KEY = "SYNCED_KEY"

    var alreadySynced: Boolean
        get() = getSynced()
        set(value) { setSynced(value) }

    /**
     * Looks up the preferences on each access and returns false when the key is absent.
     */
    private fun getSynced(): Boolean {
        val sharedPrefs = ValsaTroApplication.component.context()
            .getSharedPreferences("appInfo", Context.MODE_PRIVATE)
        return sharedPrefs.getBoolean(SYNCED_KEY, false)
    }

    private fun setSynced(synced: Boolean) {
        val sharedPrefs = ValsaTroApplication.component.context()
            .getSharedPreferences("appInfo", Context.MODE_PRIVATE)
        // apply writes to disk in the background, but later reads see the new value at once.
        sharedPrefs.edit()
            .putBoolean(SYNCED_KEY, synced)
            .apply()
    }

    fun clear() {
        val sharedPrefs = ValsaTroApplication.component.context()
            .getSharedPreferences("appInfo", Context.MODE_PRIVATE)
        sharedPrefs.edit().remove(SYNCED_KEY).apply()
    }
}
