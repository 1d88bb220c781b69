package br.com.valsatro.app.util

import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import br.com.valsatro.app.R

/** Tints for avatars: the light primary colour over a placeholder, none over a real photo. */
object ColorUtil {

    @JvmStatic
    fun setColorFilterMyPrimaryLight(imageView: ImageView) {
        imageView.setColorFilter(ContextCompat.getColor(imageView.context, R.color.my_primary_light))
    }

    @JvmStatic
    fun setColorFilterTransparent(imageView: ImageView) {
        imageView.setColorFilter(Color.TRANSPARENT)
    }
}
