/*
 * Builds LiveData for program details and for starting a program; each emits loading, then the
 * repository's result, on the IO dispatcher. Details are cached across calls, while startProgram
 * builds fresh LiveData each time.
 */
package br.com.quarenex.app.programs.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.app.programs_data.models.ProgramDetailResult
import br.com.quarenex.app.programs_data.repository.ProgramsRepository
import br.com.quarenex.base_api.CdiResource
import java.util.HashMap
import kotlinx.coroutines.Dispatchers

class ProgramDetailsViewModel(private val programsRepository: ProgramsRepository) : ViewModel() {

    private var _programDetails: LiveData<CdiResource<ProgramDetailResult>>? = null

    fun getProgramDetails(request: HashMap<String, String>, forceReload: Boolean = false):
            LiveData<CdiResource<ProgramDetailResult>> {
        _programDetails.let {
            // The request is read only when a new LiveData is built; with forceReload false, a
            // different request still gets the cached details of the first.
            if (it == null || forceReload) {
                _programDetails = liveData(Dispatchers.IO) {
                    emit(CdiResource.loading())
                    emit(programsRepository.getProgramsDetail(request))
                }
            }
            return _programDetails!!
        }
    }

    fun startProgram(programId: HashMap<String, Int?>): LiveData<CdiResource<Boolean>> = liveData(Dispatchers.IO) {
        emit(CdiResource.loading())
        emit(programsRepository.startProgram(programId))
    }
}
