/*
 * Provides the program search result as LiveData that is built once and reused, emitting loading
 * and then the repository's result from the IO dispatcher.
 */
package br.com.quarenex.app.programs.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.app.programs_data.models.ProgramSearchResult
import br.com.quarenex.app.programs_data.repository.ProgramsRepository
import br.com.quarenex.base_api.CdiResource
import kotlinx.coroutines.Dispatchers

class ProgramSearchViewModel(private val programsRepository: ProgramsRepository) : ViewModel() {

    private var _programSearch: LiveData<CdiResource<ProgramSearchResult>>? = null

    fun getProgramSearch(forceReload: Boolean = false): LiveData<CdiResource<ProgramSearchResult>> {
        _programSearch.let {
            if (it == null || forceReload) {
                // getProgramsSearch takes no arguments, so a forced reload repeats the same
                // search; a new instance is returned and the previous LiveData gets no more
                // values.
                _programSearch = liveData(Dispatchers.IO) {
                    emit(CdiResource.loading())
                    emit(programsRepository.getProgramsSearch())
                }
            }
            return _programSearch!!
        }
    }
}
