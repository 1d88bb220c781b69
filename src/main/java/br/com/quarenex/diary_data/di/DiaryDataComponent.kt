/*
 * Exposes the diary repository to other components that list this one as a dependency.
 */
package br.com.quarenex.diary_data.di

import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.diary_data.DiaryRepository
import dagger.Component

@Component(dependencies = [CoreComponent::class], modules = [DiaryDataModule::class])
interface DiaryDataComponent {
    fun getRepository(): DiaryRepository
}
