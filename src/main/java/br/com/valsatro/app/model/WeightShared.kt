package br.com.valsatro.app.model

import android.content.Context
import br.com.valsatro.app.ValsaTroApplication

private const val PROFILE_WEIGHT_KEY = "profileWeight"

/**
 * The user's current weight in kg, kept in the "appInfo" preferences; 0 until one is known.
 */
val profileWeight: Float
    get() = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
        .getFloat(PROFILE_WEIGHT_KEY, 0f)

fun updateProfileWeight(weight: Float) {
    ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit()
        .putFloat(PROFILE_WEIGHT_KEY, weight)
        .apply()
}
