/*
 * Exposes fasting history from a FastingProtocolApi it constructs itself rather than receives,
 * returning that api's Single unchanged.
 */
package br.com.valsatro.app.fasting.repository

import br.com.valsatro.app.fasting.api.FastingProtocolApi
import br.com.valsatro.app.fasting.model.FastingHistoryResponse
import io.reactivex.Single
import javax.inject.Inject

class FastingRepository @Inject constructor(
) {

    private val api = FastingProtocolApi()

    fun getFastingHistory(): Single<FastingHistoryResponse> {
        return api.getHistory()
    }
}
