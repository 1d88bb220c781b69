/*
 * The answer of journey.get, whose result may be null; success and error go to BaseResponse.
 */
package br.com.quarenex.journey_data.model

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError

class JourneyResponse(
    val result: JourneyResult?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)
