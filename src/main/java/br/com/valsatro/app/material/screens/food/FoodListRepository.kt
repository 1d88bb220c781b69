package br.com.valsatro.app.material.screens.food

import br.com.valsatro.app.mvp.data.model.ItemResultEntity
import br.com.valsatro.app.mvp.data.network.api.BaseApi
import br.com.valsatro.app.mvp.presentation.food_search.FoodSearchRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import javax.inject.Inject

/**
 * The server's food search, one page at a time. filterType is the list's tab: 0 every food, 1 the
 * user's own foods, 2 the foods used before (as Food.getList reads it).
 */
class FoodListRepository @Inject constructor() : BaseApi() {

    interface FoodListService {
        @POST("foods/search")
        fun searchFood(@Query("filter") filterType: Int, @Body request: FoodSearchRequest): Single<List<ItemResultEntity>>

        @GET("foods/{id}")
        fun getFoodById(@Path("id") id: String, @Query("ibge") isIbge: Boolean): Single<ItemResultEntity>
    }

    private val service: FoodListService = build().create(FoodListService::class.java)

    fun getNewFoodList(filterType: Int, request: FoodSearchRequest): Single<List<ItemResultEntity>> =
        service.searchFood(filterType, request)

    /** One food with its measures and tags; isIbge picks the IBGE table's id space. */
    fun getFoodById(id: String, isIbge: Boolean): Single<ItemResultEntity> = service.getFoodById(id, isIbge)
}
