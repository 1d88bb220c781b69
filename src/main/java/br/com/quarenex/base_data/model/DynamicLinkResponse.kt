/*
 * The answer to a dynamic-link callback: only the shared success and error envelope.
 */
package br.com.quarenex.base_data.model

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError

class DynamicLinkResponse(success: Boolean, error: RequestError?) : BaseResponse(success, error)
