package br.com.quarenex.diary_data.model

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError

/**
 * success and error go to BaseResponse; result is null when the user follows no program.
 */
class DiaryResponse(
    val result: DiaryResult?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)
