package br.com.valsatro.app.mvp.data.database.model

import io.realm.RealmList

/**
 * A searched food kept on the device (unmanaged; DataBaseDataSource holds it). Nutrients are per
 * 100 g; amount is how many of the first measure a portion has.
 */
open class FoodRealm(
    var idApi: Long = 0,
    var description: String = "",
    var energy: Float = 0f,
    var carbohydrate: Float = 0f,
    var fat: Float = 0f,
    var protein: Float = 0f,
    var fiber: Float = 0f,
    var amount: Float = 1f,
    var measure: RealmList<MeasureRealm> = RealmList()
)

open class MeasureRealm(
    var idApi: Long = 0,
    var description: String = "",
    var amount: Float = 0f
)
