/*
 * Pairs a WorkoutResult payload with the success flag and optional RequestError that it passes to
 * BaseResponse.
 */
package br.com.quarenex.workoutdata.model.response

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError
import br.com.quarenex.workoutdata.model.WorkoutResult

class WorkoutResponse(
    val result: WorkoutResult,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)
