/*
 * Creates the four program view models, each around the one ProgramsRepository injected into the
 * factory.
 */
package br.com.quarenex.app.programs.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.app.programs_data.repository.ProgramsRepository
import javax.inject.Inject

class ProgramsViewModelFactory @Inject constructor(
    private val programsRepository: ProgramsRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        modelClass.isAssignableFrom(ProgramExploreViewModel::class.java) -> ProgramExploreViewModel(programsRepository)
        modelClass.isAssignableFrom(ProgramDetailsViewModel::class.java) -> ProgramDetailsViewModel(programsRepository)
        modelClass.isAssignableFrom(ProgramSearchViewModel::class.java) -> ProgramSearchViewModel(programsRepository)
        modelClass.isAssignableFrom(ProgramDayViewModel::class.java) -> ProgramDayViewModel(programsRepository)
        else -> throw IllegalArgumentException("ViewModel not found")
    } as T
}
