/*
 * Fetches the diary day through DiaryAPI and turns the reply into a CdiResource.
 */
package br.com.quarenex.diary_data

import android.content.Context
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.diary_data.api.DiaryAPI
import br.com.quarenex.diary_data.model.DiaryResult
import java.util.HashMap
import javax.inject.Inject

class DiaryRepositoryImpl @Inject constructor(
    private val context: Context,
    private val api: DiaryAPI
) : DiaryRepository {

    override suspend fun getDiaryJourney(params: HashMap<String, String>): CdiResource<DiaryResult?> {
        return try {
            val response = api.service.getDiaryJourney(params)
            // A success reply may still carry a null result. A failed one gives an error with the
            // server's message, or a null message when no error came.
            if (response.success) CdiResource.success(response.result) else CdiResource.error(response.error?.message)
        } catch (e: Exception) {
            CdiResource.error(e)
        }
    }
}
