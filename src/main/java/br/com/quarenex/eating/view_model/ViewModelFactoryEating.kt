/*
 * Builds the three eating ViewModels for ViewModelProvider and hands each the repository it needs.
 * The day and details ViewModels get eating data, and the shopping list gets menu data.
 */
package br.com.quarenex.eating.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.quarenex.eating_data.repository.EatingRepository
import br.com.quarenex.eating_data.repository.MenuRepository

import javax.inject.Inject

class ViewModelFactoryEating @Inject constructor(
    private val eatingRepository: EatingRepository,
    private val menuRepository: MenuRepository
    ) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when modelClass is the listed class or a supertype of it, so
        // asking for plain ViewModel matches the first branch and yields a DayMealsViewModel.
        return when {
            modelClass.isAssignableFrom(DayMealsViewModel::class.java) -> {
                DayMealsViewModel(eatingRepository) as T
            }
            modelClass.isAssignableFrom(MealDetailsViewModel::class.java) -> {
                MealDetailsViewModel(eatingRepository) as T
            }
            modelClass.isAssignableFrom(ShoppingListViewModel::class.java) -> {
                ShoppingListViewModel(menuRepository) as T
            }
            else -> {
                // Any class that matches no branch fails here at creation time.
                throw IllegalArgumentException("ViewModel not found")
            }
        }

    }


}
