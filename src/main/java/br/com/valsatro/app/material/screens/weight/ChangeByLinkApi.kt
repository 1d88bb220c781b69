/*
 * Exposes the ChangeByLinkService endpoints for adding to the diary, changing the diet and reading
 * user properties, each returned unchanged as an RxJava Single. The service is created once per
 * instance from BaseApi.build with a FastingInterceptor, so every request made through this class
 * passes through that interceptor.
 */
package br.com.valsatro.app.material.screens.weight

import br.com.valsatro.app.mvp.data.model.response.BaseResponse
import br.com.valsatro.app.mvp.data.network.api.BaseApi
import br.com.valsatro.app.mvp.data.network.interceptor.FastingInterceptor
import com.google.gson.JsonObject
import com.tech.fit.diet_plan.service.ChangeByLinkService
import io.reactivex.Single
import java.util.HashMap

class ChangeByLinkApi : BaseApi() {

    private var service: ChangeByLinkService =
        build(interceptor = FastingInterceptor()).create(ChangeByLinkService::class.java)

    fun addToDiary(body: HashMap<String, String>): Single<BaseResponse> {
        return service.addToDiary(body)
    }

    fun changeDiet(body: HashMap<String, String>): Single<ChangeDietModelResponse> {
        return service.changeDiet(body)
    }

    fun getUserProperties(): Single<JsonObject> = service.getUserProperties()
}
