/*
 * Maps each training call to a POST endpoint whose body is the request map, returning the parsed
 * response type.
 */
package br.com.quarenex.workoutdata.api

import br.com.quarenex.workoutdata.model.response.TrainingDetailResponse
import br.com.quarenex.workoutdata.model.response.TrainingsResponse
import br.com.quarenex.workoutdata.model.response.WorkoutResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface TrainingService {
    /**
     * The leading slash makes Retrofit resolve each path against the host root, dropping any path
     * segments in the base URL.
     */
    @POST("/trainings.discover")
    suspend fun discoverTrainings(@Body request: HashMap<String, String>): TrainingsResponse

    @POST("/trainings.detail")
    suspend fun trainingDetails(@Body request: HashMap<String, String>): TrainingDetailResponse

    @POST("/workouts.detail")
    suspend fun workoutDetails(@Body request: HashMap<String, String>): WorkoutResponse
}
