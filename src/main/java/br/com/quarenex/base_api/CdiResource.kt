package br.com.quarenex.base_api

import android.content.Context

/**
 * A request's state: loading, success with data, or error with a message. The message of a
 * loading resource names what is loading.
 */
data class CdiResource<T>(
    val status: Status,
    val data: T?,
    val message: String?,
    val exception: Exception? = null
) {
    fun getErrorMessage(context: Context): String =
        message?.takeIf { it.isNotBlank() } ?: context.getString(R.string.base_error_default)

    companion object {
        fun <T> loading(data: T? = null, status: String? = null) = CdiResource(Status.LOADING, data, status)

        fun <T> success(data: T?) = CdiResource(Status.SUCCESS, data, null)

        fun <T> error(errorMessage: String?, data: T? = null) = CdiResource(Status.ERROR, data, errorMessage)

        fun <T> error(exception: Exception, data: T? = null) =
            CdiResource(Status.ERROR, data, exception.localizedMessage, exception)
    }
}
