/*
 * Loads the program day through the repository on the IO dispatcher and caches the resulting
 * LiveData, so repeated calls share one load that emits a loading state and then the repository's
 * result.
 */
package br.com.quarenex.app.programs.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.app.programs_data.models.ProgramDayResult
import br.com.quarenex.app.programs_data.repository.ProgramsRepository
import br.com.quarenex.base_api.CdiResource
import kotlinx.coroutines.Dispatchers

class ProgramDayViewModel(private val programsRepository: ProgramsRepository) : ViewModel() {

    private var _programDay: LiveData<CdiResource<ProgramDayResult>>? = null

    fun getProgramDay(forceReload: Boolean = false): LiveData<CdiResource<ProgramDayResult>> {
        _programDay.let {
            // A reload swaps in a new LiveData; observers of the old one get nothing more.
            if (it == null || forceReload) {
                _programDay = liveData(Dispatchers.IO) {
                    emit(CdiResource.loading())
                    emit(programsRepository.getProgramsDay())
                }
            }
            return _programDay!!
        }
    }
}
