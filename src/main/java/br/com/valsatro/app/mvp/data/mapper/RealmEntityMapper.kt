/*
 * Turns food search results into unmanaged FoodRealm objects that DataBaseDataSource keeps for
 * offline reading. It copies each food's main nutrients and every measure.
 */
package br.com.valsatro.app.mvp.data.mapper

import android.content.Context
import br.com.valsatro.app.mvp.data.database.model.FoodRealm
import br.com.valsatro.app.mvp.data.database.model.MeasureRealm
import br.com.valsatro.app.mvp.data.model.ItemResultEntity
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import io.realm.RealmList
import javax.inject.Inject

/**
 * Search results to foods kept on the device; a nutrient the server lacks (-1) becomes 0.
 */
class RealmEntityMapper @Inject constructor(@ActivityContext private val context: Context) {

    fun transformFoodJsonToRealm(items: List<ItemResultEntity>): RealmList<FoodRealm> {
        val foods = RealmList<FoodRealm>()
        for (item in items) {
            val food = item.food
            val measures = RealmList<MeasureRealm>()
            item.measures.forEach { measures.add(MeasureRealm(it.id, it.description, it.amount)) }
            // coerceAtLeast(0f) turns the server's -1 into 0: energy -1 is stored as 0, while 120
            // stays 120. The amount is 1, meaning one of the first measure; measures keep the
            // server's order, and an empty input gives an empty list.
            foods.add(FoodRealm(food.idApi, food.description, food.energy.coerceAtLeast(0f),
                food.carbohydrate.coerceAtLeast(0f), food.fat.coerceAtLeast(0f),
                food.protein.coerceAtLeast(0f), food.fiber.coerceAtLeast(0f), 1f, measures))
        }
        return foods
    }
}
