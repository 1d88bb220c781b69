package com.tech.fit.diet_plan.service

import br.com.valsatro.app.material.screens.weight.ChangeDietModelResponse
import br.com.valsatro.app.mvp.data.model.response.BaseResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The calls of the add_to_diary / set_recommendations / intercom links: the body is the link's
 * query parameters.
 */
interface ChangeByLinkService {

    @POST("add_to_diary")
    fun addToDiary(@Body body: HashMap<String, String>): Single<BaseResponse>

    @POST("set_recommendations")
    fun changeDiet(@Body body: HashMap<String, String>): Single<ChangeDietModelResponse>

    @GET("users/me/properties")
    fun getUserProperties(): Single<JsonObject>
}
