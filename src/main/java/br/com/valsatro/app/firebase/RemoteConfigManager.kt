package br.com.valsatro.app.firebase

import br.com.valsatro.app.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Typed reads of the remote config. Until a fetch is activated (or offline) the defaults of res/xml/remote_config_defaults hold.
 */
object RemoteConfigManager {

    private const val KEY_HAS_EXPLORER_IN_MENU = "has_explorer_in_menu"

    init {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
    }

    /** Splitting test: true puts the user in group "A" (explorer in the menu), false in "B". */
    val HAS_EXPLORER_IN_MENU: Boolean
        get() = FirebaseRemoteConfig.getInstance().getBoolean(KEY_HAS_EXPLORER_IN_MENU)
}
