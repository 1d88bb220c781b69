/*
 * Suspending eating-data calls, each returning its result wrapped in a CdiResource: the meal day,
 * a meal's details looked up by query parameters, and removal of a food item by id.
 */
package br.com.quarenex.eating_data.repository

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.eating_data.model.DayResult
import br.com.quarenex.eating_data.model.MealDetailsResult
import java.util.HashMap

interface EatingRepository {
    suspend fun getMealDay(): CdiResource<DayResult>

    suspend fun getMealDetails(queryParameters: HashMap<String, String>): CdiResource<MealDetailsResult>

    suspend fun removeFoodItem(id: Int): CdiResource<Boolean>
}
