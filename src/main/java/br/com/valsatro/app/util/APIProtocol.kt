package br.com.valsatro.app.util

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The simple service of BaseApi (snake_case JSON).
 */
interface APIProtocol {

    @POST("referrers")
    fun postReferrer(@Body body: Map<String, String>): Single<BaseReferrerResponse>
}
