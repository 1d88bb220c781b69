/*
 * Barcode calls of Retrofit 2, each returned as a Flowable. The paths lack a leading "/", so they
 * resolve under RxApi's base URL, which ends in "/", and keep that URL's path.
 */
package br.com.valsatro.app.api.RxApi

import br.com.valsatro.app.api.RxApi.model.BarCode
import br.com.valsatro.app.api.RxApi.model.BarCodeFoodResponse
import br.com.valsatro.app.api.RxApi.model.RxResult
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Barcode look-ups of the food search (NewFoodListFragment), built by RxApi.
 */
interface RxServiceAPI {

    @GET("foods/barcode/{code}")
    fun getFoodByBarCode(@Path("code") code: String): Flowable<RxResult>

    @GET("foods/barcode/{code}/name")
    fun getFoodNameByBarCode(@Path("code") code: String): Flowable<BarCodeFoodResponse>

    /**
     * Gson keeps field names, so the JSON keys are BarCode and foodName.
     */
    @POST("foods/barcode")
    fun saveFoodAndBarCode(@Body code: BarCode): Flowable<Void>
}
