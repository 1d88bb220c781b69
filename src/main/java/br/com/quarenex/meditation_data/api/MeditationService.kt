/*
 * Declares the three Retrofit POST endpoints for meditations, each sending a string map as the
 * request body and suspending until the typed response arrives.
 */
package br.com.quarenex.meditation_data.api

import br.com.quarenex.meditation_data.model.response.MeditationDetailResponse
import br.com.quarenex.meditation_data.model.response.MeditationPlayResponse
import br.com.quarenex.meditation_data.model.response.MeditationsResponse
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.POST

interface MeditationService {

    /**
     * Paths start with a slash, so Retrofit resolves them against the base URL's host and drops
     * any path the base URL has.
     */
    @POST("/meditations.discover")
    suspend fun discoverMeditations(@Body request: HashMap<String, String>): MeditationsResponse

    @POST("/meditations.play")
    suspend fun meditationsPlay(@Body request: HashMap<String, String>): MeditationPlayResponse

    @POST("/meditations.detail")
    suspend fun meditationsDetails(@Body request: HashMap<String, String>): MeditationDetailResponse
}
