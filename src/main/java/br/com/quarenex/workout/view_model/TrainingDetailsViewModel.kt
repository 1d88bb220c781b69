/*
 * Loads training details from TrainingRepository on an IO dispatcher and caches the resulting
 * LiveData, which emits a loading state followed by the repository's result.
 */
package br.com.quarenex.workout.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.workoutdata.TrainingRepository
import br.com.quarenex.workoutdata.model.TrainingDetailsResult
import kotlinx.coroutines.Dispatchers

class TrainingDetailsViewModel(
    private val repository: TrainingRepository
) : ViewModel()  {

    private var _trainingDetails: LiveData<CdiResource<TrainingDetailsResult>>? = null

    fun getTrainingDetails(
        queryParams: HashMap<String, String>,
        forceReload: Boolean = false
    ) : LiveData<CdiResource<TrainingDetailsResult>> {
        // The cache ignores queryParams, so a later call with other parameters gets the earlier
        // LiveData unless forceReload is true.
        if (!forceReload && _trainingDetails != null)
            return _trainingDetails as LiveData<CdiResource<TrainingDetailsResult>>

        // A forced reload replaces the cached LiveData, so callers must observe the newly returned
        // one.
        liveData(Dispatchers.IO) {
            emit(CdiResource.loading())
            emit(repository.getTrainingDetails(queryParams))
        }.also { _trainingDetails = it }

        return _trainingDetails as LiveData<CdiResource<TrainingDetailsResult>>
    }

}
