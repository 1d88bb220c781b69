package br.com.valsatro.app.material.screens.meal

import br.com.valsatro.app.material.screens.diary.DiaryHomeModel
import br.com.valsatro.app.material.screens.diary.MealLogDetail
import br.com.valsatro.app.material.screens.diary.MealResponse
import br.com.valsatro.app.mvp.data.network.api.BaseApi
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import javax.inject.Inject

/**
 * The meal log of a day ("yyyy-MM-dd") and meal (Meal ordinal) on the server.
 */
class MealApi @Inject constructor() : BaseApi() {

    interface MealService {
        @GET("diary/{date}/meals/{meal}")
        fun getMealLog(@Path("date") date: String, @Path("meal") meal: Int): Single<MealLogDetail>

        @PUT("diary/{date}/meals/{meal}")
        fun updateMealLog(@Path("date") date: String, @Path("meal") meal: Int,
                          @Body mealLog: MealLogDetail): Single<MealResponse>

        @POST("diary/{date}/meals/{meal}/copy")
        fun copyMeal(@Path("date") date: String, @Path("meal") meal: Int,
                     @Body target: Map<String, String>): Single<DiaryHomeModel>
    }

    private val service: MealService = build().create(MealService::class.java)

    fun getMealLog(date: String, meal: Int): Single<MealLogDetail> = service.getMealLog(date, meal)

    /** Stores the comment, picture, feed visibility and foods of the meal log as sent. */
    fun updateMealLog(date: String, meal: Int, mealLog: MealLogDetail): Single<MealResponse> =
        service.updateMealLog(date, meal, mealLog)

    /** Copies the foods of the meal to the same meal of toDate; answers that day's diary. */
    fun copyMeal(date: String, meal: Int, toDate: String): Single<DiaryHomeModel> =
        service.copyMeal(date, meal, mapOf("date" to toDate))
}
