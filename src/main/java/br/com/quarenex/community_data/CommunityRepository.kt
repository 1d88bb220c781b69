/*
 * Declares the suspending profile fetch, whose success or failure comes back in a CdiResource.
 */
package br.com.quarenex.community_data

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.community_data.model.ProfileResult

interface CommunityRepository {

    suspend fun getProfile(): CdiResource<ProfileResult>
}
