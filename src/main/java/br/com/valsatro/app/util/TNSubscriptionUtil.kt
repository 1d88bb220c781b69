package br.com.valsatro.app.util

/** Subscription state held for this run of the app only. */
object TNSubscriptionUtil {
    @JvmField
    var userTemporarySubscriber = false
}
