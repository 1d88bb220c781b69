package br.com.valsatro.app.material.base.activity.drawer

/** A screen of the main activity that may handle the back key itself. */
interface MainFragment {

    /** True when the screen consumed the back key. */
    fun onFragmentBackPressed(): Boolean
}
