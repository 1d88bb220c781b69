/*
 * Fetches partner data from a full URL through a DynamicLinkService that BaseApi.buildSimple
 * creates on first use rather than at construction.
 */
package br.com.valsatro.app.util.DynamicLinkManager

import br.com.valsatro.app.mvp.data.network.api.BaseApi
import javax.inject.Inject
import retrofit2.Call

class DynamicLinkAPI @Inject constructor() : BaseApi() {

    private val service: DynamicLinkService by lazy { buildSimple().create(DynamicLinkService::class.java) }

    fun getFromPartnerUrl(url: String): Call<PartnersResponse> {
        return service.getFromPartnerURL(url)
    }
}
