/*
 * Implements the meditation repository over the Retrofit service held by MeditationAPI. Each
 * method posts the request map, then turns the response into a CdiResource: success with the
 * result when the success flag is set, otherwise an error carrying the server message, which may
 * be null.
 */
package br.com.quarenex.meditation_data

import android.content.Context
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.meditation_data.api.MeditationAPI
import br.com.quarenex.meditation_data.model.MeditationDetailsResult
import br.com.quarenex.meditation_data.model.MeditationPlayResult
import br.com.quarenex.meditation_data.model.MeditationResult
import java.util.HashMap
import javax.inject.Inject

class MeditationRepositoryImpl @Inject constructor(private val api: MeditationAPI, private val context: Context) : MeditationRepository {

    override suspend fun getMeditations(request: HashMap<String, String>): CdiResource<MeditationResult> = try {
        val response = api.service.discoverMeditations(request)
        // The success flag alone decides the branch, so a successful response with a null result
        // still becomes a success.
        if (response.success) {
            CdiResource.success(response.result)
        } else {
            CdiResource.error(response.error?.message)
        }
    } catch (e: Exception) {
        // Network, parsing and any other exceptions from the service call end here, so callers
        // receive an error resource rather than an exception.
        CdiResource.error(e)
    }

    override suspend fun getMeditation(request: HashMap<String, String>): CdiResource<MeditationPlayResult> = try {
        val response = api.service.meditationsPlay(request)
        if (response.success) {
            CdiResource.success(response.result)
        } else {
            CdiResource.error(response.error?.message)
        }
    } catch (e: Exception) {
        CdiResource.error(e)
    }

    override suspend fun getMeditationDetails(request: HashMap<String, String>): CdiResource<MeditationDetailsResult> = try {
        val response = api.service.meditationsDetails(request)
        if (response.success) {
            CdiResource.success(response.result)
        } else {
            CdiResource.error(response.error?.message)
        }
    } catch (e: Exception) {
        CdiResource.error(e)
    }
}
