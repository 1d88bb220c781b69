/*
 * Wraps one private preferences file. Each call to getPreferences builds a new wrapper, but all of
 * them read and write the same file. Coupons are kept as one JSON array of strings, and each entry
 * is itself a coupon's JSON.
 */
package br.com.valsatro.app.util

import android.content.Context
import com.google.gson.Gson

/** The app's own settings: the diet recommendation, the GPS prompt and the booked coupons. */
class SharedPreferencesManager private constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveDietRecommendation(json: String?) {
        preferences.edit().putString(DIET_RECOMMENDATION, json).apply()
    }

    fun setTurnGPS(turn: Boolean) {
        preferences.edit().putBoolean(TURN_GPS, turn).apply()
    }

    /** Each entry is one coupon's JSON; null while none is booked. */
    fun getCouponsPref(): Array<String>? =
        preferences.getString(COUPONS, null)?.let { Gson().fromJson(it, Array<String>::class.java) }

    fun saveCouponToPref(json: String) {
        // Read, append and write back: a stored ["a"] plus "b" becomes ["a","b"]. With nothing
        // stored, the result is ["b"].
        val coupons = (getCouponsPref() ?: emptyArray()) + json
        preferences.edit().putString(COUPONS, Gson().toJson(coupons)).apply()
    }

    fun clearCouponsPref() {
        // Removing the key makes getCouponsPref return null again, not an empty array.
        preferences.edit().remove(COUPONS).apply()
    }

    companion object {
        private const val PREFS_NAME = "valsatro_preferences"
        private const val DIET_RECOMMENDATION = "diet_recommendation"
        private const val TURN_GPS = "turn_gps"
        private const val COUPONS = "coupons"

        @JvmStatic
        fun getPreferences(context: Context) = SharedPreferencesManager(context)
    }
}
