package br.com.valsatro.app.mvp.data.database

import br.com.valsatro.app.mvp.data.database.model.FoodRealm
import br.com.valsatro.app.mvp.presentation.food_detail.FoodDetailRequest
import io.reactivex.Single
import io.realm.RealmList
import javax.inject.Inject

/**
 * The foods found by searches, kept for the process by server id, so they can be read offline.
 */
class DataBaseDataSource @Inject constructor() {

    companion object {
        private val foods = LinkedHashMap<Long, FoodRealm>()
    }

    fun addFoodToRealm(list: RealmList<FoodRealm>) {
        synchronized(foods) { list.forEach { foods[it.idApi] = it } }
    }

    fun retrieveFoodFromBd(): Single<RealmList<FoodRealm>> = Single.fromCallable {
        synchronized(foods) { RealmList<FoodRealm>().apply { addAll(foods.values) } }
    }

    /** Fails with NoSuchElementException when no search brought that food. */
    fun foodById(request: FoodDetailRequest): Single<FoodRealm> = Single.fromCallable {
        synchronized(foods) { foods[request.idApi] } ?: throw NoSuchElementException("food ${request.idApi}")
    }
}
