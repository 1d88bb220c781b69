/*
 * Searches the server's foods. The request object is sent by POST to foods/search, and the result
 * comes back as a Single list of ItemResultEntity, which RealmEntityMapper can turn into stored
 * foods.
 */
package br.com.valsatro.app.mvp.data.network.api

import br.com.valsatro.app.mvp.data.model.ItemResultEntity
import br.com.valsatro.app.mvp.presentation.food_search.FoodSearchRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import javax.inject.Inject

class FoodSearchApi @Inject constructor() : BaseApi() {

    interface FoodSearchService {
        @POST("foods/search")
        fun searchFood(@Body request: FoodSearchRequest): Single<List<ItemResultEntity>>
    }

    /**
     * The Retrofit service is built once, when the api is constructed, from the client that
     * BaseApi's build sets up.
     */
    private val service: FoodSearchService = build().create(FoodSearchService::class.java)

    /** The foods whose description holds the request's text, one page of them. */
    fun searchFood(request: FoodSearchRequest): Single<List<ItemResultEntity>> = service.searchFood(request)
}
