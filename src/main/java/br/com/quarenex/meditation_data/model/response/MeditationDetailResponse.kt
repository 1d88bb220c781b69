package br.com.quarenex.meditation_data.model.response

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError
import br.com.quarenex.meditation_data.model.MeditationDetailsResult

/**
 * success and error go to BaseResponse; result may be null on a failure.
 */
class MeditationDetailResponse(
    val result: MeditationDetailsResult?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)
