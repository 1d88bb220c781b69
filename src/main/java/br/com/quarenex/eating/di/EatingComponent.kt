/*
 * Declares the eating screens' injector, backed by the core and eating data components, with one
 * inject per fragment: meal details, day meals and shopping list.
 */
package br.com.quarenex.eating.di

import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.eating.ui.day.DayMealsFragment
import br.com.quarenex.eating.ui.detail.MealDetailsFragment
import br.com.quarenex.eating.ui.menu.ShoppingListFragment
import br.com.quarenex.eating_data.di.EatingDataComponent
import dagger.Component

@Component(dependencies = [CoreComponent::class, EatingDataComponent::class])
interface EatingComponent {
    fun inject(fragment: MealDetailsFragment)

    fun inject(fragment: DayMealsFragment)

    fun inject(fragment: ShoppingListFragment)
}
