/*
 * Dagger component with no module of its own. Every binding ProgramsFragment needs must be exposed
 * by one of the six dependency components, and its builder must be given an instance of each
 * before build.
 */
package br.com.valsatro.app.mvp.di.component

import br.com.quarenex.app.programs.di.ProgramsComponent
import br.com.quarenex.app.programs_data.di.ProgramsDataComponent
import br.com.quarenex.br.health_data.di.HealthComponent
import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.diary.di.DiaryComponent
import br.com.quarenex.diary_data.di.DiaryDataComponent
import br.com.valsatro.app.mvp.presentation.program.ProgramsFragment
import dagger.Component

/**
 * Joins the quarenex module components for the app's own ProgramsFragment.
 */
@Component(
    dependencies = [CoreComponent::class, ProgramsComponent::class, DiaryComponent::class,
        ProgramsDataComponent::class, DiaryDataComponent::class, HealthComponent::class]
)
interface ValsatroComponent {
    fun inject(fragment: ProgramsFragment)
}
