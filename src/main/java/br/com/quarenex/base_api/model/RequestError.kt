/*
 * The error part of an API answer, with its optional message.
 */
package br.com.quarenex.base_api.model

data class RequestError(
    val message: String?
)
