/*
 * Fetches the journey through JourneyAPI and turns every outcome, thrown exceptions included, into
 * a CdiResource.
 */
package br.com.quarenex

import android.content.Context
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.journey_data.api.JourneyAPI
import br.com.quarenex.journey_data.model.JourneyResult
import java.util.HashMap
import javax.inject.Inject

internal class JourneyRepositoryImpl @Inject constructor(
    private val context: Context,
    private val api: JourneyAPI
) : JourneyRepository {

    override suspend fun getJourney(params: HashMap<String, Int>?): CdiResource<JourneyResult> {
        return try {
            // A null map is sent as an empty one, so the call always gets a map.
            val response = api.service.getJourney(params ?: hashMapOf())
            // An unsuccessful answer becomes an error carrying the server's message, which may
            // itself be null.
            if (response.success) CdiResource.success(response.result) else CdiResource.error(response.error?.message)
        } catch (e: Exception) {
            // Any exception the call throws becomes an error resource and does not reach the
            // caller.
            CdiResource.error(e)
        }
    }
}
