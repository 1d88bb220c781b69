/*
 * Declares the suspending data source behind the meditation screens: a discover list, a play
 * result and details, each fetched with a string-keyed request map and wrapped in CdiResource.
 */
package br.com.quarenex.meditation_data

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.meditation_data.model.MeditationDetailsResult
import br.com.quarenex.meditation_data.model.MeditationPlayResult
import br.com.quarenex.meditation_data.model.MeditationResult
import java.util.HashMap

interface MeditationRepository {
    suspend fun getMeditations(request: HashMap<String, String>): CdiResource<MeditationResult>
    suspend fun getMeditation(request: HashMap<String, String>): CdiResource<MeditationPlayResult>
    suspend fun getMeditationDetails(request: HashMap<String, String>): CdiResource<MeditationDetailsResult>
}
