/*
 * Loads the journey for optional integer parameters and wraps the outcome in a CdiResource.
 */
package br.com.quarenex

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.journey_data.model.JourneyResult
import java.util.HashMap

interface JourneyRepository {
    suspend fun getJourney(params: HashMap<String, Int>?): CdiResource<JourneyResult>
}
