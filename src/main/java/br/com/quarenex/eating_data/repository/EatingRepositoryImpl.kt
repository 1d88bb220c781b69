/*
 * Turns each eating-service call into a CdiResource. A response whose success flag is set becomes
 * a success carrying its payload, and an unset flag becomes an error carrying the response's error
 * message. Any Exception thrown by the call is caught and passed whole to CdiResource.error.
 */
package br.com.quarenex.eating_data.repository

import android.content.Context

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.eating_data.api.EatingAPI
import br.com.quarenex.eating_data.model.DayResult
import br.com.quarenex.eating_data.model.MealDetailsResult

import java.util.HashMap

import javax.inject.Inject

class EatingRepositoryImpl @Inject constructor(
    private val context: Context,
    private val api: EatingAPI
) : EatingRepository {

    override suspend fun getMealDay(): CdiResource<DayResult> {
        return try {
            // run makes the response the receiver, so success, result and error are read directly;
            // a null error passes a null message.
            api.service.day().run {
                if (success)
                    CdiResource.success(result)
                else
                    CdiResource.error(error?.message)
            }
        } catch (ex: Exception) {
            return CdiResource.error(ex)
        }
    }

    override suspend fun getMealDetails(queryParameters: HashMap<String, String>): CdiResource<MealDetailsResult> {
        return try {
            api.service.details(queryParameters).run {
                if (success)
                    CdiResource.success(result)
                else
                    CdiResource.error(error?.message)
            }
        } catch (ex: Exception) {
            return CdiResource.error(ex)
        }
    }

    override suspend fun removeFoodItem(id: Int): CdiResource<Boolean> {
        return try {
            // The id is sent as a single-entry map, so id 7 becomes {"id": 7]. On success the flag
            // itself is returned, so a removal that succeeds yields success(true).
            api.service.removeFoodItem(hashMapOf("id" to id)).run {
                if (success)
                    CdiResource.success(success)
                else
                    CdiResource.error(error?.message)
            }
        } catch (ex: Exception) {
            return CdiResource.error(ex)
        }
    }
}
