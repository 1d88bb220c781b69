/*
 * Declares the Retrofit POST endpoint for users.profile, suspending until its ProfileResponse
 * arrives.
 */
package br.com.quarenex.community_data.api

import br.com.quarenex.community_data.model.response.ProfileResponse
import retrofit2.http.POST

interface CommunityService {

    @POST("/users.profile")
    suspend fun profile(): ProfileResponse
}
