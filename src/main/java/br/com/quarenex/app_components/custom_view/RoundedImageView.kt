/*
 * Image view clipped to a rounded rectangle, rounding every corner or only the corners of one
 * edge. The init block reads the radius and edge from XML, clamps them and calls setRadius. The
 * outline provider set there rebuilds the rectangle through getRect whenever the outline is
 * requested.
 */
package br.com.quarenex.app_components.custom_view

import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import br.com.quarenex.app_components.R

class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView).apply {
            setRadius(
                radius = getDimension(R.styleable.RoundedImageView_radius, 0f).delimit(min = 0f),
                edge = getInt(R.styleable.RoundedImageView_radiusEdge, ALL).delimit(ALL, RIGHT)
            )
            recycle()
        }
    }

    /**
     * Returns max when the value is above it, else min when below it, else the value itself, and
     * throws when min is above max. For example, 5.delimit(ALL, RIGHT) gives 3 and -4 gives -1.
     */
    private fun Int.delimit(min: Int? = null, max: Int? = null): Int {
        if (max != null && min != null && min > max)throw RuntimeException("The upper parameter needs to be greater than the lower parameter")
        return when {
            max != null && this > max -> max
            min != null && this < min -> min
            else -> this
        }
    }

    /**
     * Float twin of the Int clamp, used to keep the attribute radius at 0 or above.
     */
    private fun Float.delimit(min: Float? = null, max: Float? = null): Float {
        if (max != null && min != null && min > max) throw RuntimeException("The upper parameter needs to be greater than the lower parameter")
        return when {
            max != null && this > max -> max
            min != null && this < min -> min
            else -> this
        }
    }

    // Pushes the rect past the opposite side so only the chosen edge shows rounded corners
    private fun getRect(edge: Int, radius: Float, view: View?) = edge
        .delimit(ALL, RIGHT)
        .let {
            // For example, TOP with radius 20 on a 100x50 view gives Rect(0, 0, 100, 70), so the
            // lower corners fall below the view and are clipped away. ALL keeps the view bounds
            // and rounds all four corners.
            when (it) {
                TOP -> Rect(0, 0, view!!.width, view.height + radius.toInt())
                LEFT -> Rect(0, 0, view!!.width + radius.toInt(), view.height)
                BOTTOM -> Rect(0, -radius.toInt(), view!!.width, view.height)
                RIGHT -> Rect(-radius.toInt(), 0, view!!.width, view.height)
                else -> Rect(0, 0, view!!.width, view.height)
            }
        }

    private fun getValueTop(view: View?, isBaseRadius: Boolean, radius: Float) =
        if (isBaseRadius) 0 else -radius.toInt()

    private fun getValueLeft(view: View?, isBaseRadius: Boolean, radius: Float) =
        if (isBaseRadius)   0 else -radius.toInt()

    private fun getValueRight(view: View?, isBaseRadius: Boolean, radius: Float) =
        if (isBaseRadius) view!!.width else view!!.width + radius.toInt()

    private fun getValueBottom(view: View?, isBaseRadius: Boolean, radius: Float) =
        if (isBaseRadius) view!!.height else view!!.height + radius.toInt()

    fun setRadius(radius: Float, edge: Int = ALL) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                outline?.setRoundRect(getRect(edge, radius, view), radius)
            }
        }
        // Without clipping, the outline would only shape shadows and the image would still be
        // drawn square.
        clipToOutline = true
    }

    /**
     * Edge codes run from TOP 0 to RIGHT 3, with ALL at -1, so clamping to (ALL, RIGHT) accepts
     * exactly these five values and pulls any other into range.
     */
    companion object {
        @JvmStatic
        val RIGHT = 3
        @JvmStatic
        val BOTTOM = 2
        @JvmStatic
        val LEFT = 1
        @JvmStatic
        val TOP = 0
        @JvmStatic
        val ALL = -1
    }
}
