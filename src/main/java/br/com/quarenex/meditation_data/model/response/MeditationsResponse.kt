package br.com.quarenex.meditation_data.model.response

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError
import br.com.quarenex.meditation_data.model.MeditationResult

/**
 * success and error go to BaseResponse; result may be null on a failure.
 */
class MeditationsResponse(
    val result: MeditationResult?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)
