/*
 * Backs the discovery list with one cached LiveData of CdiResource. When an observer becomes
 * active, the block runs on Dispatchers.IO and emits loading, then the repository's result.
 */
package br.com.quarenex.meditation.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.meditation_data.MeditationRepository
import br.com.quarenex.meditation_data.model.MeditationResult
import java.util.HashMap
import kotlinx.coroutines.Dispatchers

class MeditationsDiscoverViewModel(private val repository: MeditationRepository) : ViewModel() {
    private var _discoverTrainings: LiveData<CdiResource<MeditationResult>>? = null

    fun getMeditations(queryParams: HashMap<String, String>, forceReload: Boolean = false):
            LiveData<CdiResource<MeditationResult>> {
        // A forced call replaces the stored LiveData, and any observer of the old one no longer
        // receives updates from this view model.
        if (_discoverTrainings == null || forceReload) {
            _discoverTrainings = liveData<CdiResource<MeditationResult>>(Dispatchers.IO) {
                emit(CdiResource.loading())
                emit(repository.getMeditations(queryParams))
            }
        }
        return _discoverTrainings!!
    }
}
