/*
 * Retrofit client for the suggestion routes. The nested interface declares the HTTP calls, and the
 * class builds one implementation of it through BaseApi's build. Each public method forwards to
 * that implementation and returns its RxJava Single unchanged, and SuggestionRepository is the
 * caller shown.
 */
package br.com.valsatro.app.mvp.data.network.api

import br.com.valsatro.app.mvp.data.model.GenerateSuggestionBody
import br.com.valsatro.app.mvp.data.model.MenuListEntity
import br.com.valsatro.app.mvp.data.model.SuggestionResultEntity
import br.com.valsatro.app.mvp.data.model.response.BaseResponse
import br.com.valsatro.app.mvp.presentation.suggestion.SuggestionRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import javax.inject.Inject

class SuggestionApi @Inject constructor() : BaseApi() {

    interface SuggestionService {
        @GET("suggestions/day/{date}")
        fun retrieveSuggestionDay(@Path("date") date: String?, @Query("diet_type") dietType: String?,
                                  @Query("energy") energy: String?): Single<SuggestionResultEntity>

        /**
         * Posts to the same day path as the GET above, plus a change_meal suffix. The body map
         * comes from changeSuggestionDay and holds the single key meal.
         */
        @POST("suggestions/day/{date}/change_meal")
        fun changeMeal(@Path("date") date: String?, @Body params: Map<String, Int?>): Single<SuggestionResultEntity>

        @POST("suggestions/generate")
        fun generateSuggestions(@Body body: GenerateSuggestionBody): Single<BaseResponse>

        @GET("suggestions/menus")
        fun getMenuList(): Single<MenuListEntity>
    }

    /**
     * Created in the constructor, so each SuggestionApi instance builds its own service, and the
     * factory makes a new instance on every get.
     */
    private val service: SuggestionService = build().create(SuggestionService::class.java)

    /**
     * Reads only date, dietType and energy from the request; its meal field is used only by
     * changeSuggestionDay.
     */
    fun retrieveSuggestionDay(request: SuggestionRequest): Single<SuggestionResultEntity> =
        service.retrieveSuggestionDay(request.date, request.dietType, request.energy)

    /** A new suggestion for request.meal: the result's only item. */
    fun changeSuggestionDay(request: SuggestionRequest): Single<SuggestionResultEntity> =
        service.changeMeal(request.date, mapOf("meal" to request.meal))

    fun generateSuggestions(body: GenerateSuggestionBody): Single<BaseResponse> = service.generateSuggestions(body)

    fun getMenuList(): Single<MenuListEntity> = service.getMenuList()
}
