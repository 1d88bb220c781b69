/*
 * Declares the diet-plan HTTP endpoints as a Retrofit interface: two GETs fetch the diet list and
 * one diet's details, and a POST sends a DietRequest body, each returning a Single that emits one
 * parsed response or an error.
 */
package com.tech.fit.diet_plan.service

import br.com.valsatro.app.mvp.dietplan.model.DietPlanDetailApiModel
import br.com.valsatro.app.mvp.dietplan.model.DietPlanDetailApiResponse
import br.com.valsatro.app.mvp.dietplan.model.DietPlanListApiResponse
import br.com.valsatro.app.mvp.dietplan.model.DietRequest
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface DietPlanService {

    @GET("diets")
    fun retrieveDietList(): Single<DietPlanListApiResponse>

    /**
     * The id fills the {id} path segment, so id 42 requests diets/42.
     */
    @GET("diets/{id}")
    fun retrieveDietDetails(@Path("id") dietId: Long?): Single<DietPlanDetailApiResponse>

    @POST("plan/set_diet")
    fun setDiet(@Body dietRequest: DietRequest?): Single<DietPlanDetailApiModel>
}
