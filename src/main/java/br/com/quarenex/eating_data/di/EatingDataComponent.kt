/*
 * Exposes the repositories bound in EatingDataModule to components that depend on this one, with
 * CoreComponent as its own dependency.
 */
package br.com.quarenex.eating_data.di

import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.eating_data.repository.EatingRepository
import br.com.quarenex.eating_data.repository.MenuRepository
import dagger.Component

/**
 * The eating and menu repositories, for the eating screens.
 */
@Component(dependencies = [CoreComponent::class], modules = [EatingDataModule::class])
interface EatingDataComponent {
    fun getEatingRepository(): EatingRepository

    fun getMenuRepository(): MenuRepository
}
