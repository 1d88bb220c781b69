/*
 * Declares the diary screen's injector, which draws on the core, diary data and health components
 * and fills in DiaryProgramFragment.
 */
package br.com.quarenex.diary.di

import br.com.quarenex.br.health_data.di.HealthComponent
import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.diary.DiaryProgramFragment
import br.com.quarenex.diary_data.di.DiaryDataComponent
import dagger.Component

@Component(dependencies = [CoreComponent::class, DiaryDataComponent::class, HealthComponent::class])
interface DiaryComponent {
    fun inject(fragment: DiaryProgramFragment)
}
