/*
 * Fetches trainings, training details and workout details from the remote service and wraps each
 * outcome in CdiResource. Every method follows the same path. It calls the matching
 * TrainingService endpoint with the request map. It returns success with the response result when
 * the success flag is set, error with the server message otherwise, and error with the exception
 * when the call throws.
 */
package br.com.quarenex.workoutdata

import android.content.Context
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.workoutdata.api.TrainingAPI
import br.com.quarenex.workoutdata.model.TrainingDetailsResult
import br.com.quarenex.workoutdata.model.TrainingsResult
import br.com.quarenex.workoutdata.model.WorkoutResult
import javax.inject.Inject

class TrainingRepositoryImpl @Inject constructor(
    private val api: TrainingAPI,
    private val context: Context
) : TrainingRepository {

    override suspend fun getTrainingDetails(request: HashMap<String, String>): CdiResource<TrainingDetailsResult> {
        return try {
            val response = api.service.trainingDetails(request)
            // For a body that was parsed, the success flag picks the branch. A non-2xx reply
            // throws instead and ends in the catch below.
            if (response.success) {
                CdiResource.success(response.result)
            } else {
                // A missing error object passes a null message here.
                CdiResource.error(response.error?.message)
            }
        } catch (e: Exception) {
            CdiResource.error(e)
        }
    }

    override suspend fun getTrainings(request: HashMap<String, String>): CdiResource<TrainingsResult> {
        return try {
            val response = api.service.discoverTrainings(request)
            if (response.success) {
                CdiResource.success(response.result)
            } else {
                CdiResource.error(response.error?.message)
            }
        } catch (e: Exception) {
            CdiResource.error(e)
        }
    }

    override suspend fun getWorkoutDetails(request: HashMap<String, String>): CdiResource<WorkoutResult> {
        return try {
            val response = api.service.workoutDetails(request)
            if (response.success) {
                CdiResource.success(response.result)
            } else {
                CdiResource.error(response.error?.message)
            }
        } catch (e: Exception) {
            CdiResource.error(e)
        }
    }
}
