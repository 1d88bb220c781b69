/*
 * Small view helpers: dp-to-pixel conversion through the system display density, a view's centre
 * in its parent's coordinates, visibility checks and toggles, and hiding the soft keyboard.
 */
package br.com.valsatro.app.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import kotlin.math.roundToInt

object ViewUtils {

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /**
     * x includes translation, so the centre follows a view moved by animation.
     */
    @JvmStatic
    fun getCenterX(view: View): Float = view.x + view.width / 2f

    @JvmStatic
    fun getCenterY(view: View): Float = view.y + view.height / 2f

    @JvmStatic
    fun isVisible(view: View): Boolean = view.visibility == View.VISIBLE

    @JvmStatic
    fun setVisible(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun setInvisible(view: View) {
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        view.visibility = View.INVISIBLE
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        // Does nothing for a null activity or when no view has focus, because the focused view's
        // window token is what the input method needs.
        val focus = activity?.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
