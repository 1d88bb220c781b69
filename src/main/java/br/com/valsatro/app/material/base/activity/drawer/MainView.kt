package br.com.valsatro.app.material.base.activity.drawer

/** What a hosted screen may ask of the main activity. */
interface MainView {

    fun getActivity(): MainDrawerActivity

    /** True when the screen was opened from inside the app (back arrow, no bottom bar). */
    fun isInternal(): Boolean

    fun showKeyboard()

    fun hideKeyboard()

    fun showBottomBar()

    fun hideBottomBar()
}
