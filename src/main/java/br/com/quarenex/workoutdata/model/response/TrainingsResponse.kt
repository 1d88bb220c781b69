package br.com.quarenex.workoutdata.model.response

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError
import br.com.quarenex.workoutdata.model.TrainingsResult

/**
 * success and error go to BaseResponse; result may be null on a failure.
 */
class TrainingsResponse(
    val result: TrainingsResult?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)
