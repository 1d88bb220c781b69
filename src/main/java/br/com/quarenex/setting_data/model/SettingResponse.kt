/*
 * Response wrappers for the settings calls. success and error go to BaseResponse, and result,
 * which may be null, carries the screen or the saved switch.
 */
package br.com.quarenex.setting_data.model

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError

class SettingResponse(
    val result: SettingResult?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)

class SetNotificationResponse(
    val result: SetNotificationResult?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)
