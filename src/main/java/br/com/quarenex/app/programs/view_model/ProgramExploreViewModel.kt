/*
 * Fetches the discover list of programs through the repository and caches the LiveData so callers
 * reusing this ViewModel share one load; a load emits loading, then the repository result, on the
 * IO dispatcher.
 */
package br.com.quarenex.app.programs.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.app.programs_data.models.ProgramDiscoverResult
import br.com.quarenex.app.programs_data.repository.ProgramsRepository
import br.com.quarenex.base_api.CdiResource
import kotlinx.coroutines.Dispatchers

class ProgramExploreViewModel(private val programsRepository: ProgramsRepository) : ViewModel() {

    private var _programs: LiveData<CdiResource<ProgramDiscoverResult>>? = null

    fun getPrograms(forceReload: Boolean = false): LiveData<CdiResource<ProgramDiscoverResult>> {
        _programs.let {
            // Without forceReload the cached LiveData is returned as is, with no new fetch.
            if (it == null || forceReload) {
                _programs = liveData(Dispatchers.IO) {
                    emit(CdiResource.loading())
                    emit(programsRepository.getProgramsDiscover())
                }
            }
            return _programs!!
        }
    }

}
