package br.com.quarenex.meditation_data.model.response

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError
import br.com.quarenex.meditation_data.model.MeditationPlayResult

/**
 * success and error go to BaseResponse; result may be null on a failure.
 */
class MeditationPlayResponse(
    val result: MeditationPlayResult?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)
