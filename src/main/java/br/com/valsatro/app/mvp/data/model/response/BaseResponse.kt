package br.com.valsatro.app.mvp.data.model.response

/**
 * The server's plain answer: success, with a message when it failed.
 */
open class BaseResponse(val success: Boolean = false, val message: String? = null)
