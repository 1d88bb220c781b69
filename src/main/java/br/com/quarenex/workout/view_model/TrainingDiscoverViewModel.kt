/*
 * Fetches a TrainingsResult from TrainingRepository on an IO dispatcher and exposes it as a cached
 * LiveData that emits loading first and then the result.
 */
package br.com.quarenex.workout.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.workoutdata.TrainingRepository
import br.com.quarenex.workoutdata.model.TrainingsResult
import kotlinx.coroutines.Dispatchers

class TrainingDiscoverViewModel(private val repository: TrainingRepository) : ViewModel() {

    private var _discoverTrainings: LiveData<CdiResource<TrainingsResult>>? = null

    fun getTraining(
        queryParams: HashMap<String, String>,
        forceReload: Boolean = false
    ) : LiveData<CdiResource<TrainingsResult>> {
        // Returns the cached LiveData whenever one exists and forceReload is false, even if
        // queryParams differ from the first call.
        if (!forceReload && _discoverTrainings != null)
            return _discoverTrainings as LiveData<CdiResource<TrainingsResult>>

        // The builder runs its block only once the LiveData gains an active observer, so no
        // request is made until the caller observes it.
        liveData(Dispatchers.IO) {
            emit(CdiResource.loading())
            emit(repository.getTrainings(queryParams))
        }.also { _discoverTrainings = it }

        return _discoverTrainings as LiveData<CdiResource<TrainingsResult>>
    }

}
