/*
 * Posts a callback URL through DynamicLinkAPI and wraps the outcome in CdiResource: success with
 * the response, or error with its message or the caught exception.
 */
package br.com.quarenex.base_data

import android.content.Context
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_data.api.DynamicLinkAPI
import br.com.quarenex.base_data.model.DynamicLinkResponse
import javax.inject.Inject

class BaseRepositoryImpl @Inject constructor(
    private val context: Context,
    private val dynamicLinkAP: DynamicLinkAPI
) :
    BaseRepository {

    override suspend fun postCallback(url: String): CdiResource<DynamicLinkResponse?> {
        return try {
            val response = dynamicLinkAP.service.postCallback(url)
            // A null response throws NullPointerException here, and the catch below turns it into
            // an error result.
            if (response!!.success) {
                CdiResource.success(response)
            } else {
                CdiResource.error(response.error?.message)
            }
        } catch (e: Exception) {
            CdiResource.error(e)
        }

    }
}
