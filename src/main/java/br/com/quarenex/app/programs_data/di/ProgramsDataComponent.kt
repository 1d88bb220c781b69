package br.com.quarenex.app.programs_data.di

import br.com.quarenex.app.programs_data.repository.ProgramsRepository
import br.com.quarenex.core.di.CoreComponent
import dagger.Component

/**
 * The programs' repository, for the programs screens and the app's program home.
 */
@Component(dependencies = [CoreComponent::class], modules = [ProgramsDataModule::class])
interface ProgramsDataComponent {
    fun getRepository(): ProgramsRepository
}
