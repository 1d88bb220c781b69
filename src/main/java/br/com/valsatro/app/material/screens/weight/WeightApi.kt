/*
 * Builds a Retrofit client for the weighing endpoints with FastingInterceptor added, and forwards
 * each call to it unchanged: list one page, create, update by id and delete by id.
 */
package br.com.valsatro.app.material.screens.weight

import br.com.valsatro.app.material.screens.diary.UpdateExercise
import br.com.valsatro.app.mvp.data.network.api.BaseApi
import br.com.valsatro.app.mvp.data.network.interceptor.FastingInterceptor
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

class WeightApi : BaseApi() {

    /**
     * The service is created once, when the WeightApi is constructed, so every call shares one
     * client and its interceptor.
     */
    private var service: WeightService =
        build(interceptor = FastingInterceptor()).create(WeightService::class.java)

    fun getWeightList(page: Int): Single<WeightModelResponse> = service.getWeightList(page)

    fun addWeight(weight: WeightModel): Single<UpdateCreateOrDeleteWeightResponse> =
        service.addWeight(weight)

    /**
     * An update answers with UpdateExercise, while create and delete answer with the weighing's
     * id.
     */
    fun updateWeight(id: Int, weight: WeightModel): Single<UpdateExercise> =
        service.updateWeight(id, weight)

    fun deleteWeight(id: Int): Single<UpdateCreateOrDeleteWeightResponse> =
        service.deleteWeight(id)
}

interface WeightService {

    @GET("weights")
    fun getWeightList(@Query("page") page: Int): Single<WeightModelResponse>

    @POST("weights")
    fun addWeight(@Body weight: WeightModel): Single<UpdateCreateOrDeleteWeightResponse>

    @PUT("weights/{id}")
    fun updateWeight(@Path("id") id: Int, @Body weight: WeightModel): Single<UpdateExercise>

    @DELETE("weights/{id}")
    fun deleteWeight(@Path("id") id: Int): Single<UpdateCreateOrDeleteWeightResponse>
}
