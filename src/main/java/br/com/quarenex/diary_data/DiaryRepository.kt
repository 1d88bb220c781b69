/*
 * Contract for fetching a diary day from request params, wrapped in a CdiResource.
 */
package br.com.quarenex.diary_data

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.diary_data.model.DiaryResult
import java.util.HashMap

interface DiaryRepository {
    suspend fun getDiaryJourney(params: HashMap<String, String>): CdiResource<DiaryResult?>
}
