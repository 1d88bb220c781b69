package br.com.valsatro.app.firebase

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Typed reads of the remote config. Until a fetch is activated (or offline) the defaults below hold.
 */
object RemoteConfigManager {

    private const val KEY_HAS_EXPLORER_IN_MENU = "has_explorer_in_menu"

    private val defaults = mapOf<String, Any>(KEY_HAS_EXPLORER_IN_MENU to false)

    init {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults)
    }

    /** Splitting test: true puts the user in group "A" (explorer in the menu), false in "B". */
    val HAS_EXPLORER_IN_MENU: Boolean
        get() = FirebaseRemoteConfig.getInstance().getBoolean(KEY_HAS_EXPLORER_IN_MENU)
}
