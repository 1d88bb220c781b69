/*
 * Fetches the shopping list for the given query parameters and wraps the outcome in a CdiResource.
 * A flagged failure maps to its error message, and a thrown Exception maps to an error built from
 * the exception.
 */
package br.com.quarenex.eating_data.repository

import android.content.Context

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.eating_data.api.EatingAPI
import br.com.quarenex.eating_data.model.ShoppingListResult

import java.util.HashMap

import javax.inject.Inject

class MenuRepositoryImpl @Inject constructor(
    context: Context,
    private val eatingAPI: EatingAPI
) : MenuRepository {

    override suspend fun getShoppingList(queryParameters: HashMap<String, String>): CdiResource<ShoppingListResult> {
        return try {
            // The caller's query map goes to the service call unchanged.
            eatingAPI.service.shoppingList(queryParameters).run {
                if (success)
                    CdiResource.success(result)
                else
                    CdiResource.error(error?.message)
            }
        } catch (ex: Exception) {
            // The exception becomes an error value instead of propagating to the caller.
            CdiResource.error(ex)
        }
    }
}
