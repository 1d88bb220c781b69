/*
 * Fetches the shopping list from the menu repository as a LiveData that emits loading and then the
 * result. It is kept in one field, so repeated calls share it until forceReload is passed.
 */
package br.com.quarenex.eating.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.eating_data.model.ShoppingListResult
import br.com.quarenex.eating_data.repository.MenuRepository

import java.util.HashMap

import kotlinx.coroutines.Dispatchers

class ShoppingListViewModel(private val menuRepository: MenuRepository) : ViewModel() {

    private var shoppingList: LiveData<CdiResource<ShoppingListResult>>? = null

    fun getShoppingList(forceReload: Boolean = false, queryParameters: HashMap<String, String>): LiveData<CdiResource<ShoppingListResult>> {
        // queryParameters only take effect when a new LiveData is built here, and otherwise they
        // are ignored.
        if (forceReload || shoppingList == null) {
            shoppingList = liveData(Dispatchers.IO) {
                emit(CdiResource.loading())
                emit(
                    menuRepository.getShoppingList(
                        queryParameters = queryParameters
                    )
                )
            }
        }
        // The field is always set by this point, so checkNotNull only narrows the type.
        return checkNotNull(shoppingList)
    }

}
