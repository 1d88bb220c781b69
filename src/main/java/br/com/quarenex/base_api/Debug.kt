package br.com.quarenex.base_api

import android.content.Context
import br.com.quarenex.core.di.CoreInjector

/**
 * Debug switches set on ChangeHostActivity; stored so they outlive its process restart.
 */
object Debug {
    private val prefs
        get() = CoreInjector.coreComponent.context.getSharedPreferences("quarenex_debug", Context.MODE_PRIVATE)

    var chatAnim: Boolean
        get() = prefs.getBoolean("chatAnim", true)
        set(value) = prefs.edit().putBoolean("chatAnim", value).apply()
}
