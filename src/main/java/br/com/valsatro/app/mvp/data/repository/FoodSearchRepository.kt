/*
 * Provides food data to the presentation layer, choosing between the remote search API and the
 * local Realm database. foodSearch checks connectivity once, at call time. Online results are
 * mapped to Realm entities and cached locally before they reach the subscriber, and offline calls
 * return what was cached. Lookups by id always go to the local database.
 */
package br.com.valsatro.app.mvp.data.repository

import android.content.Context
import br.com.valsatro.app.mvp.data.database.DataBaseDataSource
import br.com.valsatro.app.mvp.data.database.model.FoodRealm
import br.com.valsatro.app.mvp.data.mapper.RealmEntityMapper
import br.com.valsatro.app.mvp.data.network.api.FoodSearchApi
import br.com.valsatro.app.mvp.di.qualifier.ApplicationContext
import br.com.valsatro.app.mvp.presentation.food_detail.FoodDetailRequest
import br.com.valsatro.app.mvp.presentation.food_search.FoodSearchRequest
import br.com.valsatro.app.util.TNUtil
import io.reactivex.Single
import io.realm.RealmList
import javax.inject.Inject
import timber.log.Timber

class FoodSearchRepository @Inject constructor(
    private val foodSearchApi: FoodSearchApi,
    private val dataBaseDataSource: DataBaseDataSource,
    private val realmEntityMapper: RealmEntityMapper,
    @ApplicationContext context: Context
) : BaseRepository(context) {

    /**
     * fluxo previsto:
     * pesquisa e traz lista de alimentos, do servidor quando online (salvando no banco local)
     * e do banco local quando offline
     */
    fun foodSearch(foodSearchRequest: FoodSearchRequest): Single<RealmList<FoodRealm>>? {
        // Connectivity is tested when foodSearch is called, not when the Single is subscribed to.
        return if(TNUtil.isOnline()) {
            Timber.d("alimento vindo da API")
            // Because the write is in doOnSuccess, only successfully mapped results are cached,
            // and an API error reaches the subscriber without falling back to the database.
            foodSearchApi.searchFood(foodSearchRequest)
                .map { realmEntityMapper.transformFoodJsonToRealm(it) }
                .doOnSuccess { json: RealmList<FoodRealm> ->
                    dataBaseDataSource.addFoodToRealm(json)
                }
        } else {
            Timber.d("alimento vindo do BD")
            // The offline path ignores foodSearchRequest and returns whatever retrieveFoodFromBd
            // yields.
            dataBaseDataSource.retrieveFoodFromBd()
        }
    }

    /**
     * This lookup does not check connectivity, so it only finds foods that were cached earlier.
     */
    fun foodById(params: FoodDetailRequest): Single<FoodRealm> {
        return dataBaseDataSource.foodById(params)
    }
}
