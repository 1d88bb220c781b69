/*
 * Scales a loaded bitmap to the screen's width with its height in proportion. The source is kept
 * as it is when no scaling is needed.
 */
package br.com.valsatro.app.util

import android.app.Activity
import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/** Picasso transformation: scales the image to the screen's width, keeping its aspect ratio. */
class AspectRatioTransform(activity: Activity) : Transformation {

    private val targetWidth = activity.resources.displayMetrics.widthPixels

    override fun transform(source: Bitmap): Bitmap {
        if (source.width == 0 || source.width == targetWidth) return source
        // For example, on a 1080-pixel-wide screen a 540x300 image becomes 300 × 1080 / 540 = 600
        // pixels high. The height is never below 1.
        val targetHeight = (source.height.toDouble() * targetWidth / source.width).toInt().coerceAtLeast(1)
        val result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true)
        // Picasso requires the input to be recycled when a different bitmap is returned.
        if (result != source) source.recycle()
        return result
    }

    /**
     * Putting the width in the key keeps cached results for different screen widths apart.
     */
    override fun key(): String = "aspectRatio$targetWidth"
}
