/*
 * Suspending call for the shopping list, looked up by query parameters and wrapped in a
 * CdiResource.
 */
package br.com.quarenex.eating_data.repository

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.eating_data.model.ShoppingListResult
import java.util.HashMap

interface MenuRepository {
    suspend fun getShoppingList(queryParameters: HashMap<String, String>): CdiResource<ShoppingListResult>
}
