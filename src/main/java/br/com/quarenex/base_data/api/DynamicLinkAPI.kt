/*
 * A Retrofit service for dynamic-link callbacks, built on BaseAPI's client. The @Url parameter
 * replaces the base URL for the call, so the full address given is posted to; the service is
 * created once, on first use.
 */
package br.com.quarenex.base_data.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import br.com.quarenex.base_data.model.DynamicLinkResponse
import javax.inject.Inject
import retrofit2.http.POST
import retrofit2.http.Url

interface DynamicLinkService {
    /** Calls back the address a dynamic link carries. */
    @POST
    suspend fun postCallback(@Url url: String): DynamicLinkResponse?
}

class DynamicLinkAPI @Inject constructor(context: Context) : BaseAPI(context) {
    val service: DynamicLinkService by lazy { mount().create(DynamicLinkService::class.java) }
}
