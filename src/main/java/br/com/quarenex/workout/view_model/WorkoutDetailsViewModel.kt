/*
 * Requests workout details from TrainingRepository on an IO dispatcher and keeps the LiveData that
 * carries a loading state and then the result, so repeated calls share one load.
 */
package br.com.quarenex.workout.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.workoutdata.TrainingRepository
import br.com.quarenex.workoutdata.model.WorkoutResult
import kotlinx.coroutines.Dispatchers

class WorkoutDetailsViewModel(
    private val repository: TrainingRepository
) : ViewModel()  {

    private var _workoutDetails: LiveData<CdiResource<WorkoutResult>>? = null

    fun getWorkoutDetails(
        queryParams: HashMap<String, String>,
        forceReload: Boolean = false
    ) : LiveData<CdiResource<WorkoutResult>> {
        // Without forceReload, any earlier LiveData is returned regardless of the queryParams
        // passed now.
        if (!forceReload && _workoutDetails != null)
            return _workoutDetails as LiveData<CdiResource<WorkoutResult>>

        // A forced reload builds a fresh LiveData; the previous one keeps its last value and
        // receives nothing new.
        liveData(Dispatchers.IO) {
            emit(CdiResource.loading())
            emit(repository.getWorkoutDetails(queryParams))
        }.also { _workoutDetails = it }

        return _workoutDetails as LiveData<CdiResource<WorkoutResult>>
    }

}
