/*
 * Builds property animators for views and sets views straight to rest or to a growing entrance.
 * Each ofX function wraps one View property in a PropertyValuesHolder. of combines any number of
 * holders into one ObjectAnimator on a view, and together plays several animators at once. fadeIn
 * and fadeOut are of with an alpha holder. None of the builders start anything, so callers must
 * start what they get back. showFab alone starts its own animation.
 */
package br.com.valsatro.app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TimeInterpolator
import android.view.View

/** Short builders for the property animations of the diary's floating menus. */
object AnimatorUtils {

    /**
     * Holders in one animator run in step on the same view. For example, of(v, ofAlpha(0f, 1f),
     * ofScaleX(0.5f, 1f)) fades and widens the view together.
     */
    @JvmStatic
    fun of(view: View, vararg values: PropertyValuesHolder): ObjectAnimator =
        ObjectAnimator.ofPropertyValuesHolder(view, *values)

    @JvmStatic
    fun ofAlpha(vararg values: Float): PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.ALPHA, *values)

    @JvmStatic
    fun ofScaleX(vararg values: Float): PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, *values)

    @JvmStatic
    fun ofScaleY(vararg values: Float): PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, *values)

    @JvmStatic
    fun ofTranslationX(vararg values: Float): PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, *values)

    @JvmStatic
    fun ofTranslationY(vararg values: Float): PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, *values)

    /**
     * The set's interpolator is applied to every child animator, replacing their own
     * interpolators. The returned set still has to be started by the caller.
     */
    @JvmStatic
    fun together(interpolator: TimeInterpolator, vararg animators: Animator): AnimatorSet =
        AnimatorSet().apply {
            this.interpolator = interpolator
            playTogether(*animators)
        }

    @JvmStatic
    fun fadeIn(view: View): ObjectAnimator = of(view, ofAlpha(0f, 1f))

    @JvmStatic
    fun fadeOut(view: View): ObjectAnimator = of(view, ofAlpha(1f, 0f))

    /** Back to rest: in place, opaque, full size. */
    @JvmStatic
    fun reset(view: View) {
        // Resets every property the ofX helpers animate, so a view left faded, shrunk or moved by
        // an animation shows normally again. Visibility is not changed.
        view.translationX = 0f
        view.translationY = 0f
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
    }

    /** Shows a view by growing it from nothing. */
    @JvmStatic
    fun showFab(view: View) {
        // The view is made visible at zero scale, so it does not flash at full size before the 200
        // ms grow to 1.
        view.visibility = View.VISIBLE
        view.scaleX = 0f
        view.scaleY = 0f
        view.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
    }
}
