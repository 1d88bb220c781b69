package br.com.valsatro.app.material.base.activity.drawer

import br.com.valsatro.app.util.TNUtil

/**
 * The key of the screen the app opens on (a route and a main-screen key): the feed when the
 * feed-first setting holds (TNUtil.isFeedInitialScreen, taken from R.bool.feed_initial_screen at
 * installation), else the diary.
 */
object FirstScreen {

    var DEFAULT_FIRST_SCREEN: String = decide()
        private set

    /** Decides the first screen again from the current setting, then calls back. */
    fun update(onUpdated: () -> Unit) {
        DEFAULT_FIRST_SCREEN = decide()
        onUpdated()
    }

    private fun decide(): String = if (TNUtil.isFeedInitialScreen) "feed" else "diary"
}
