/*
 * Profile reply: a nullable result, alongside the success flag and error that BaseResponse keeps.
 */
package br.com.quarenex.community_data.model.response

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError
import br.com.quarenex.community_data.model.ProfileResult

class ProfileResponse(
    val result: ProfileResult?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)
