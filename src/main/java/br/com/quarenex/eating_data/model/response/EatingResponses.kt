/*
 * Typed replies for the eating endpoints, each pairing a nullable result with the success flag and
 * error kept by BaseResponse.
 */
package br.com.quarenex.eating_data.model.response

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError
import br.com.quarenex.eating_data.model.DayResult
import br.com.quarenex.eating_data.model.MealDetailsResult
import br.com.quarenex.eating_data.model.ShoppingListResult

/**
 * The nullable result allows a reply that carries no day data.
 */
class DayResponse(val result: DayResult?, success: Boolean, error: RequestError?) : BaseResponse(success, error)

class MealDetailsResponse(val result: MealDetailsResult?, success: Boolean, error: RequestError?) :
    BaseResponse(success, error)

class ShoppingListResponse(val result: ShoppingListResult?, success: Boolean, error: RequestError?) :
    BaseResponse(success, error)
