/*
 * The API base address: a stored override wins, else the host string resource. clear() drops the
 * override. The url getter is renamed for Java so it does not clash with getUrl().
 */
package br.com.quarenex.base_api

import android.content.Context
import br.com.quarenex.core.di.CoreInjector

/**
 * The quarenex API host: the one ChangeHostActivity sets, else the string resource quarenex_host.
 */
object Host {
    private const val URL = "url"

    private val context: Context get() = CoreInjector.coreComponent.context

    private val prefs get() = context.getSharedPreferences("quarenex_host", Context.MODE_PRIVATE)

    val url: String
        @JvmName("url") get() = prefs.getString(URL, null) ?: context.getString(R.string.quarenex_host)

    fun getUrl(): String = url

    fun setUrl(url: String) = prefs.edit().putString(URL, url).apply()

    fun clear() = prefs.edit().remove(URL).apply()
}
