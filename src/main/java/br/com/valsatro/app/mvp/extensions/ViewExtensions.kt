/*
 * Provides view helpers: finding a child's position inside a scroll view, scrolling to center it,
 * loading images with Picasso, toggling visibility and converting between dp and pixels.
 * getCoordinatesOfView and both centering functions sum layout offsets up the parent chain through
 * getDeepChildOffset. The centering and conversion helpers read display metrics from the
 * application context, not from the view.
 */
package br.com.valsatro.app.mvp.extensions

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.HorizontalScrollView
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import br.com.valsatro.app.ValsaTroApplication
import com.squareup.picasso.Picasso

/**
 * Returns the coordinates of view relative to this
 */
fun HorizontalScrollView.getCoordinatesOfView(view: View): Pair<Int, Int> {
    val offSet = Point()
    val viewParent = view.parent
    getDeepChildOffset(this, viewParent, view, offSet)
    return Pair(offSet.x, offSet.y)
}

/**
 * Merges offsets from each view down to the parent we are trying to find so that we can get the coordinates of a view
 * relative to that parent
 */
private fun getDeepChildOffset(
        mainParent: ViewGroup,
        parent: ViewParent,
        child: View,
        accumulatedOffset: Point
) {
    // The view must be a descendant of mainParent. Otherwise the walk reaches a parent that is not
    // a ViewGroup and this cast throws.
    val parentGroup = parent as ViewGroup
    // left and top are layout positions within the immediate parent, so scroll offsets and
    // translations are not included.
    accumulatedOffset.x += child.left
    accumulatedOffset.y += child.top
    if (parentGroup == mainParent) {
        return
    }
    getDeepChildOffset(mainParent, parentGroup.parent, parentGroup, accumulatedOffset)
}

fun ImageView.load(url: String?) {
    // With a null or empty url nothing is loaded, and the ImageView keeps whatever image it
    // already shows.
    if (!url.isNullOrEmpty()) {
        Picasso.get().load(url).into(this)
    }
}

fun NestedScrollView.scrollToViewCentralized(view: View) {
    val offSet = Point()
    val viewParent = view.parent
    getDeepChildOffset(this, viewParent, view, offSet)
    // Centers on the screen height rather than the scroll view's height. For a view at y=1500 with
    // height 200 on a 1920-pixel screen, 1500-960+100=640.
    val centerPosition = (offSet.y - ValsaTroApplication.component.context().resources.displayMetrics.heightPixels / 2) + view.height / 2
    scrollTo(0, centerPosition)
}

fun HorizontalScrollView.scrollToViewCentralized(view: View) {
    val offSet = Point()
    val viewParent = view.parent
    getDeepChildOffset(this, viewParent, view, offSet)
    val centerPosition = (offSet.x - ValsaTroApplication.component.context().resources.displayMetrics.widthPixels / 2) + view.width / 2
    scrollTo(centerPosition, 0)
}


fun View.visible(isVisible: Boolean) {
    // false uses GONE, so the view also gives up its layout space.
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun toPixels(dps: Float): Int {
    val scale: Float = ValsaTroApplication.component.context().getResources().getDisplayMetrics().density
    // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example, 10
    // dp at density 2.625 is 26.25+0.5, which truncates to 26.
    return (dps * scale + 0.5f).toInt()
}

fun toDP(pixels: Float): Int {
    val scale: Float = ValsaTroApplication.component.context().getResources().getDisplayMetrics().density
    return (pixels / scale + 0.5f).toInt()
}
