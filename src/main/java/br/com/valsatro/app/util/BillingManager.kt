package br.com.valsatro.app.util

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import br.com.quarenex.auth.Auth
import br.com.valsatro.app.R

/**
 * Fronts the app store. The store can't be reached from this build, so it answers unpaid: it
 * knows no prices, a purchase fails, and no result ever reports a subscription. A subscriber is
 * only one whom the server marked so (Auth.subscriber).
 */
object BillingManager {

    interface SubscriptionListener {
        fun onSubscribe(message: String?)
    }

    @JvmStatic
    fun userIsSubscriber(): Boolean = Auth.subscriber == true

    /** Fills prices for the products the store knows (none) and then tells the callback. */
    @JvmStatic
    fun getSubscriptionPrices(prices: MutableMap<String, String>, activity: Activity?, productIds: List<String?>, callback: Callback) {
        callback.onComplete()
    }

    @JvmStatic
    fun purchaseSubscription(activity: Activity?, productId: String) {
        activity ?: return
        Toast.makeText(activity, activity.getString(R.string.util_store_unavailable), Toast.LENGTH_LONG).show()
    }

    /** No purchase flow is ever started, so no result here is a subscription; false = not handled. */
    @JvmStatic
    fun handleOnActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?, listener: SubscriptionListener): Boolean = false
}
