/*
 * Retrofit definition for a GET request whose full target URL is supplied at call time through
 * @Url.
 */
package br.com.valsatro.app.util.DynamicLinkManager

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface DynamicLinkService {
    @GET
    fun getFromPartnerURL(@Url url: String): Call<PartnersResponse>
}
