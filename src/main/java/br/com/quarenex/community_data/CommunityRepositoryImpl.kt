/*
 * Calls the community service and turns its response, or any thrown exception, into a CdiResource.
 */
package br.com.quarenex.community_data

import android.content.Context
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.community_data.api.CommunityAPI
import br.com.quarenex.community_data.model.ProfileResult
import javax.inject.Inject

class CommunityRepositoryImpl @Inject constructor(
    private val context: Context,
    private val api: CommunityAPI,
) : CommunityRepository {

    override suspend fun getProfile(): CdiResource<ProfileResult> {
        return try {
            val response = api.service.profile()
            if (response.success) {
                CdiResource.success(response.result)
            } else {
                // An unsuccessful response carries the error's message, or null when the body has
                // no error.
                CdiResource.error(response.error?.message)
            }
        } catch (exception: Exception) {
            // Exceptions become an error result instead of reaching the caller.
            CdiResource.error(exception)
        }
    }
}
