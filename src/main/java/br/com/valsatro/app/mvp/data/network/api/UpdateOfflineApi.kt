/*
 * Retrofit client with one route: postOfflineData sends the request as the body of a POST to
 * sync/offline and returns the call's Single as is. It goes through a service built once per
 * instance from BaseApi's build.
 */
package br.com.valsatro.app.mvp.data.network.api

import br.com.valsatro.app.mvp.data.model.request.UpdateOfflineRequest
import br.com.valsatro.app.mvp.data.model.response.BaseResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import javax.inject.Inject

class UpdateOfflineApi @Inject constructor() : BaseApi() {

    interface UpdateOfflineService {
        @POST("sync/offline")
        fun postOfflineData(@Body request: UpdateOfflineRequest): Single<BaseResponse>
    }

    private val service: UpdateOfflineService = build().create(UpdateOfflineService::class.java)

    fun postOfflineData(request: UpdateOfflineRequest): Single<BaseResponse> = service.postOfflineData(request)
}
