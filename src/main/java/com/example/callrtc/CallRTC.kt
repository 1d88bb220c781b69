package com.example.callrtc

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber
import java.text.Normalizer
import java.util.Locale

/**
 *  Convert String To Slug
 *
 *  @return slug
 */
fun String?.slug(): String {
    // Null gives an empty string; Locale.ROOT keeps lowercasing the same on every device locale.
    return this?.shadownize()?.replace(" ".toRegex(), "_")?.toLowerCase(Locale.ROOT) ?: ""
}

/**
 *  Strip accents and other non-ASCII characters
 *
 *  @return ASCII-only string
 */
fun String?.shadownize(): String {
    // NFD splits accented letters into base letter plus mark, so stripping non-ASCII keeps the
    // base: "Café" becomes "Cafe".
    return this?.let { Normalizer.normalize(it, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(), "") } ?: ""
}

object CallRTC {

    const val TAG_CALL = "TAG_CALL_RTC"

    private var analytics: FirebaseAnalytics? = null

    /**
     *  Send message to Custom Event
     *
     *  @param eventName
     */

    fun customEvent(eventName: String) {
        Timber.tag(TAG_CALL).d("Custom Event: ${eventName.slug()}")
        // Until init runs, analytics is null and events are only logged through Timber.
        analytics?.logEvent(eventName.slug(), Bundle())
    }


    /**
     *  Send message to Custom Event With Parameter
     *
     *  @param eventName
     *  @param parameters
     */
    fun customEventWithParameters(eventName: String, parameters: Map<String, Any>) {
        Timber.tag(TAG_CALL).d("Custom Event with Params: ${eventName.slug()}")
        var bundles = Bundle()
        parameters.forEach{ item ->
            val key = item.key.slug()
            var value = item.value.toString().slug()
            // Values keep only their first 100 characters after slugging.
            if (value.count() > 100){
                value = value.substring(0,100)
            }
            Timber.tag(TAG_CALL).d("[$key] = $value")
            bundles.putString(key, value)
        }
        analytics?.logEvent(eventName.slug(), bundles)
    }

    /**
     *  Set Analytics instance
     *
     *  @param analytics Your FirebaseAnalytics variable
     */
    fun init(analytics: FirebaseAnalytics) {
        this.analytics = analytics
    }
}
