/*
 * Declares which program fragments get their members injected from CoreComponent and
 * ProgramsDataComponent. The overload used is picked by the fragment's static type.
 */
package br.com.quarenex.app.programs.di

import br.com.quarenex.app.programs.ui.ProgramsDetailFragment
import br.com.quarenex.app.programs.ui.ProgramsExploreFragment
import br.com.quarenex.app.programs.ui.ProgramsSearchFragment
import br.com.quarenex.app.programs_data.di.ProgramsDataComponent
import br.com.quarenex.core.di.CoreComponent
import dagger.Component

/**
 * It has no modules of its own, so everything it injects must come through the two dependency
 * components.
 */
@Component(dependencies = [CoreComponent::class, ProgramsDataComponent::class])
interface ProgramsComponent {
    fun inject(fragment: ProgramsExploreFragment)
    fun inject(fragment: ProgramsDetailFragment)
    fun inject(fragment: ProgramsSearchFragment)
}
