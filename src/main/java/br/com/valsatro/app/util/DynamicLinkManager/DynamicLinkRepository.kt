/*
 * Delegates partner lookups to DynamicLinkAPI and returns a Call that the caller must enqueue or
 * execute.
 */
package br.com.valsatro.app.util.DynamicLinkManager

import javax.inject.Inject
import retrofit2.Call

class DynamicLinkRepository @Inject constructor(private val api: DynamicLinkAPI) {

    fun getFromPartnerUrl(url: String): Call<PartnersResponse> {
        return api.getFromPartnerUrl(url)
    }
}
