package br.com.valsatro.app.model

import android.content.Context
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.material.screens.weight.WeightModel
import br.com.valsatro.app.util.TNtextUtil
import java.util.Date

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

/**
 * Keeps a weighing that the server holds (its id given) as the synced local weight log of that id:
 * Profile.getWeight reads the newest of those logs.
 */
fun keepWeighing(weighing: WeightModel) {
    val log = ModelSyncApi.find(WeightLog::class.java, weighing.id) ?: WeightLog().apply { idApi = weighing.id }
    log.weight = weighing.amount
    log.date = TNtextUtil.stringToDate(weighing.date) ?: log.date ?: Date()
    log.syncAt = Date()
    if (log.id == 0) log.insertDB() else log.updateDB()
    Profile.getProfile().weight = null
}

/** Marks the local weight log of a weighing that the server removed as deleted. */
fun forgetWeighing(id: Int) {
    ModelSyncApi.find(WeightLog::class.java, id)?.apply { deletedAt = Date() }?.updateDB()
    Profile.getProfile().weight = null
}
