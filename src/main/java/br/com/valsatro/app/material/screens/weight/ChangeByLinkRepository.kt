/*
 * Passes diary, diet and user-property requests straight to a ChangeByLinkApi that it creates
 * itself, with no caching or transformation; the presenter calls this class rather than the API.
 */
package br.com.valsatro.app.material.screens.weight

import br.com.valsatro.app.mvp.data.model.response.BaseResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import java.util.HashMap

class ChangeByLinkRepository {

    val api: ChangeByLinkApi = ChangeByLinkApi()

    fun addToDiary(body: HashMap<String, String>): Single<BaseResponse> {
        return api.addToDiary(body)
    }

    fun changeDiet(body: HashMap<String, String>): Single<ChangeDietModelResponse> {
        return api.changeDiet(body)
    }

    fun getUserProperties(): Single<JsonObject> = api.getUserProperties()
}
