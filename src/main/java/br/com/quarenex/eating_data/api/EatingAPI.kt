/*
 * Declares the four eating endpoints as suspend Retrofit POST calls and exposes them through
 * EatingAPI. Its service is created from the BaseAPI mount on first access and reused afterwards.
 */
package br.com.quarenex.eating_data.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.eating_data.model.response.DayResponse
import br.com.quarenex.eating_data.model.response.MealDetailsResponse
import br.com.quarenex.eating_data.model.response.ShoppingListResponse
import java.util.HashMap
import javax.inject.Inject
import retrofit2.http.Body
import retrofit2.http.POST

interface EatingService {
    @POST("/eating.day")
    suspend fun day(): DayResponse

    @POST("/eating.details")
    suspend fun details(@Body request: HashMap<String, String>): MealDetailsResponse

    /**
     * Replies with a bare BaseResponse: only the success flag and error, with no result.
     */
    @POST("/eating.removeFoodItem")
    suspend fun removeFoodItem(@Body request: HashMap<String, Int>): BaseResponse

    @POST("/eating.shoppingList")
    suspend fun shoppingList(@Body request: HashMap<String, String>): ShoppingListResponse
}

class EatingAPI @Inject constructor(context: Context) : BaseAPI(context) {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still build only one
     * service.
     */
    val service: EatingService by lazy { mount().create(EatingService::class.java) }
}
