/*
 * Wraps a programs call's answer, with a result of any type T; success and error go to
 * BaseResponse.
 */
package br.com.quarenex.app.programs_data.models

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError

class ProgramsResponse<T>(
    val result: T?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)
