/*
 * Repository contract: posts a dynamic link's callback address and wraps the outcome in
 * CdiResource.
 */
package br.com.quarenex.base_data

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_data.model.DynamicLinkResponse

interface BaseRepository {
    suspend fun postCallback(url: String): CdiResource<DynamicLinkResponse?>
}
