package br.com.valsatro.app.mvp.data.repository

import br.com.valsatro.app.mvp.data.network.api.BaseApi
import br.com.valsatro.app.util.BaseReferrerResponse
import io.reactivex.Single
import javax.inject.Inject

/**
 * The install-referrer match (product-led growth) through the simple service.
 */
class PlgRepository @Inject constructor() {

    /** The server's id and campaign for the install referrer. */
    fun postReferrer(referrer: String): Single<BaseReferrerResponse> =
        BaseApi.getSimpleService()?.postReferrer(mapOf("referrer" to referrer))
            ?: Single.error(IllegalStateException("no API"))
}
