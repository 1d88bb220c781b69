/*
 * View helpers: two converters from a UTC timestamp with milliseconds to local display text, a
 * status bar height lookup, and Glide extensions that load a URL into an ImageView cropped to a
 * circle.
 */
package br.com.valsatro.app.mvp.presentation.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@SuppressLint("SimpleDateFormat")
fun dateStringToDate(stringDate: String): String {
    val timeZone = TimeZone.getTimeZone("UTC")
    val formater = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    formater.timeZone = timeZone
    val date = formater.parse(stringDate)
    return SimpleDateFormat("HH:mm - dd/MM/yyyy ").format(date)
}

@SuppressLint("SimpleDateFormat")
fun dateStringToTime(stringDate: String): String {
    val timeZone = TimeZone.getTimeZone("UTC")
    val formater = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    formater.timeZone = timeZone
    val date = formater.parse(stringDate)
    return SimpleDateFormat("HH:mm").format(date)
}

/**
 * Looks up the platform's status_bar_height dimension by name and returns 0 px when the resource
 * id lookup fails.
 */
fun getStatusBarHeight(context: Context): Int {
    var result = 0
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = context.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

fun ImageView.loadUrlAsCircle(url: String){
    Glide.with(this.context)
            .load(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(this)
}

/**
 * Same circle crop, with drawableRes shown until the image arrives.
 */
fun ImageView.loadUrlWithPlaceholder(url: String, @DrawableRes drawableRes: Int){
    Glide.with(context)
            .load(url)
            .placeholder(drawableRes)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(this)
}
