/*
 * Declares the suspending contract for loading training lists, training details and workout
 * details, each taking a string map request and wrapping its result in CdiResource.
 */
package br.com.quarenex.workoutdata

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.workoutdata.model.TrainingDetailsResult
import br.com.quarenex.workoutdata.model.TrainingsResult
import br.com.quarenex.workoutdata.model.WorkoutResult

interface TrainingRepository {
    suspend fun getTrainings(request: HashMap<String, String>): CdiResource<TrainingsResult>
    suspend fun getTrainingDetails(request: HashMap<String, String>): CdiResource<TrainingDetailsResult>
    suspend fun getWorkoutDetails(request: HashMap<String, String>): CdiResource<WorkoutResult>
}
