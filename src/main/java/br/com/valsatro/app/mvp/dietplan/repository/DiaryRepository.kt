/*
 * Exposes the backend's diary endpoints to the app as RxJava Singles by forwarding each call to
 * one Retrofit service interface. The service is created once, when the repository is constructed,
 * through BaseApi's builder, and all four methods reuse it. Nothing is sent until a caller
 * subscribes to the returned Single, so scheduling and error handling stay with the caller.
 */
package br.com.valsatro.app.mvp.dietplan.repository

import br.com.valsatro.app.material.screens.diary.DiaryHomeModel
import br.com.valsatro.app.material.screens.diary.ExerciseList
import br.com.valsatro.app.material.screens.diary.UpdateExerciseRequest
import br.com.valsatro.app.material.screens.diary.UpdateRecommendationResponse
import br.com.valsatro.app.mvp.data.network.api.BaseApi
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The diary day of the backend: its meals, water and exercises, and the exercise catalogue.
 */
class DiaryRepository {

    interface DiaryService {
        @GET("diary/{date}")
        fun findDiaryDay(@Path("date") date: String): Single<DiaryHomeModel>

        @POST("diary/{date}")
        fun updateDiary(@Path("date") date: String, @Body body: DiaryHomeModel): Single<DiaryHomeModel>

        @GET("exercises")
        fun listExercise(): Single<ExerciseList>

        @PUT("users/me/exercise_duration")
        fun updateExerciseTime(@Body body: UpdateExerciseRequest): Single<UpdateRecommendationResponse>
    }

    /**
     * Created eagerly, so each DiaryRepository instance calls BaseApi().build() once and keeps the
     * resulting service for its lifetime.
     */
    private val service: DiaryService = BaseApi().build().create(DiaryService::class.java)

    fun findDiaryDay(date: String): Single<DiaryHomeModel> = service.findDiaryDay(date)

    /**
     * Sends the whole day under its own date; entries marked removed are dropped by the server.
     */
    fun updateDiary(diaryHomeModel: DiaryHomeModel): Single<DiaryHomeModel> =
        service.updateDiary(diaryHomeModel.date, diaryHomeModel)

    fun listExercise(): Single<ExerciseList> = service.listExercise()

    fun updateExerciseTime(request: UpdateExerciseRequest): Single<UpdateRecommendationResponse> =
        service.updateExerciseTime(request)
}
