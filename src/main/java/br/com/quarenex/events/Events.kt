package br.com.quarenex.events

import android.os.Bundle
import br.com.quarenex.core.di.CoreInjector
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber

/**
 * Events of the quarenex modules: logged with Timber and handed to Firebase Analytics and Adjust.
 */
object Events {
    class AdjustListNames {
        val OPEN = "open"
        val INITIATE_CHECKOUT = "initiate_checkout"
    }

    val adjustListNames = AdjustListNames()

    fun sendAnalytics(name: String, params: Map<String, Any?> = emptyMap()) {
        Timber.tag("Events").d("analytics $name $params")
        val bundle = Bundle().apply { params.forEach { (key, value) -> putString(key, value?.toString()) } }
        runCatching { FirebaseAnalytics.getInstance(CoreInjector.coreComponent.context).logEvent(name, bundle) }
            .onFailure { Timber.tag("Events").w(it) }
    }

    /** [adjust] also counts the event in Adjust, under its name as token. */
    fun send(name: String, params: Map<String, Any?>, adjust: Boolean = false) {
        sendAnalytics(name, params)
        if (adjust) sendAdjust(name)
    }

    fun sendAdjust(token: String, event: AdjustEvent = AdjustEvent(token)) {
        Timber.tag("Events").d("adjust $token")
        Adjust.trackEvent(event)
    }
}
