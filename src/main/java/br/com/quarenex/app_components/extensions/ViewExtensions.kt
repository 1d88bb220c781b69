/*
 * Small view and activity helpers. The loading and error overlays are full-size views added to the
 * activity's content frame and found again by their tags. Each call first removes the previous
 * overlay and adds a new one only when asked. The other helpers cover image loading, route query
 * parameters, lifecycle guards, colour parsing with resource fallbacks, system bars, the store
 * page, dp conversion, clamping and run-once flags.
 */
package br.com.quarenex.app_components.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.quarenex.app_components.R
import br.com.quarenex.app_components.base.BaseCdiActivity
import com.squareup.picasso.Picasso
import java.util.concurrent.atomic.AtomicBoolean

private const val LOADING_TAG = "quarenex_loading"
private const val ERROR_TAG = "quarenex_error"

fun View.visible(visible: Boolean) {
    // GONE, not INVISIBLE, so a hidden view takes no layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun ImageView.load(url: String?, @DrawableRes placeholder: Int? = null) {
    // A null or blank URL shows the placeholder, or clears the image, without calling Picasso; the
    // placeholder also serves as Picasso's error image.
    if (url.isNullOrBlank()) {
        if (placeholder != null) setImageResource(placeholder) else setImageDrawable(null)
        return
    }
    Picasso.get().load(url).apply { placeholder?.let { placeholder(it).error(it) } }.into(this)
}

fun ImageView.load(@DrawableRes drawable: Int) = setImageResource(drawable)

fun SwipeRefreshLayout.hideLoading() {
    isRefreshing = false
}

private val Activity.content: ViewGroup get() = findViewById(android.R.id.content)

/** A progress overlay over the whole screen while [isLoading]. */
fun Activity.showLoading(loading: Boolean = false, isLoading: Boolean = loading) {
    // Removing first means repeated calls never stack overlays, and a false flag only removes.
    content.findViewWithTag<View>(LOADING_TAG)?.let { content.removeView(it) }
    if (!isLoading) return
    content.addView(FrameLayout(this).apply {
        tag = LOADING_TAG
        // Clickable so the overlay takes touches meant for the views beneath it.
        isClickable = true
        addView(ProgressBar(context), FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
    }, FrameLayout.LayoutParams(-1, -1))
}

fun Fragment.showLoading(loading: Boolean = false, isLoading: Boolean = loading) {
    activity?.showLoading(isLoading = isLoading)
}

/** An error overlay with the message and a retry button while [show]. */
fun Fragment.showError(show: Boolean, errorMessage: String?, onRetry: () -> Unit) {
    val content = activity?.content ?: return
    content.findViewWithTag<View>(ERROR_TAG)?.let { content.removeView(it) }
    if (!show) return
    content.addView(LinearLayout(content.context).apply {
        tag = ERROR_TAG
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        isClickable = true
        addView(TextView(context).apply {
            text = errorMessage ?: context.getString(R.string.base_error_default)
            gravity = Gravity.CENTER
        })
        addView(Button(context).apply {
            setText(R.string.base_retry)
            setOnClickListener {
                // The button's parent is the overlay. It is removed before onRetry, so a retry
                // that fails again can add a fresh one.
                content.removeView(this@apply.parent as View)
                onRetry()
            }
        })
    }, FrameLayout.LayoutParams(-1, -1))
}

/** The query parameters of the route that opened this screen (arguments first, then the activity's). */
@Suppress("UNCHECKED_CAST")
fun Fragment.getQueryParameters(): HashMap<String, String> =
    arguments?.getSerializable("QUERY_PARAMETERS") as? HashMap<String, String>
        ?: (activity as? BaseCdiActivity)?.queryParameters ?: hashMapOf()

/**
 * Each read rebuilds the map through getQueryParameters: the arguments' map first, then a
 * BaseCdiActivity's, then a new empty map. JvmName keeps this getter from clashing on the JVM with
 * that function.
 */
val Fragment.queryParameters: HashMap<String, String>
    @JvmName("queryParametersOf") get() = getQueryParameters()

fun Fragment.safeFragmentContext(block: (Context) -> Unit) {
    if (isAdded) context?.let(block)
}

fun <T : Activity> T.safeActivityContext(block: T.() -> Unit) {
    if (!isFinishing && !isDestroyed) block()
}

@ColorInt
fun Context.safeColor(@ColorRes color: Int): Int = ContextCompat.getColor(this, color)

@ColorInt
fun Context.safeParseToColorInt(color: String?, @ColorRes fallback: Int): Int =
    try {
        // A null or unreadable string throws here and yields the fallback resource's colour;
        // "#FF0000" parses directly.
        Color.parseColor(color)
    } catch (e: Exception) {
        safeColor(fallback)
    }

fun Context.safeParseToColorDrawable(color: String?, @ColorRes fallback: Int) =
    ColorDrawable(safeParseToColorInt(color, fallback))

fun Activity.changeStatusBarColor(@ColorRes color: Int) {
    window.statusBarColor = safeColor(color)
}

fun Activity.changeStatusBarColor(color: String?, @ColorRes fallback: Int) {
    window.statusBarColor = safeParseToColorInt(color, fallback)
}

@Suppress("DEPRECATION")
fun Activity.enterToFullScreenMode() {
    // Sticky immersive mode hides both bars, and a swipe shows them briefly. The LAYOUT flags lay
    // content out as if the bars were hidden, so it does not jump when they return.
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
}

fun Activity.openPlayStore() {
    try {
        // The market: scheme needs an app that handles it; without one, the store's web page opens
        // instead.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
}

/**
 * Truncates: 15 at density 2.75 gives 41.25, so 41.
 */
fun Int.convertDpToPixel(context: Context): Int = (this * context.resources.displayMetrics.density).toInt()

/** This value kept within [min]..[max]; either bound may be left out. */
fun Int.delimit(min: Int? = null, max: Int? = null): Int = when {
    // Max is tested first, so when min is above max a large value returns max. For example,
    // 12.delimit(0, 10) is 10 and -3.delimit(min = 0) is 0.
    max != null && this > max -> max
    min != null && this < min -> min
    else -> this
}

/** Runs [block] the first time only. */
fun AtomicBoolean.doOnce(block: () -> Unit) {
    // compareAndSet flips the flag atomically, so of concurrent callers only one runs block; the
    // flag stays set even if block throws.
    if (compareAndSet(false, true)) block()
}
