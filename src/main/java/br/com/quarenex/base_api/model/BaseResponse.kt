package br.com.quarenex.base_api.model

/**
 * The envelope every quarenex API answer shares.
 */
open class BaseResponse(
    val success: Boolean,
    val error: RequestError?
)
