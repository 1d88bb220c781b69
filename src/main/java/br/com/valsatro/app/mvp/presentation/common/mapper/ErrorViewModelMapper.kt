/*
 * Converts a failure into the ErrorViewModel that screens display. The throwable's type picks a
 * pair of string resources, and the injected activity context resolves the message resource to
 * text. The action is always DISPLAY_DIALOG, and only a NoInternetException sets isNoInternet.
 */
package br.com.valsatro.app.mvp.presentation.common.mapper

import android.content.Context
import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.data.network.exception.NoInternetException
import br.com.valsatro.app.mvp.data.network.exception.TimeOutException
import br.com.valsatro.app.mvp.data.network.exception.UnauthorizedException
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.presentation.common.model.ErrorAction
import br.com.valsatro.app.mvp.presentation.common.model.ErrorViewModel
import javax.inject.Inject

/**
 * Turns the network exceptions of ApiExceptionMapper into a dialog's title and message; anything
 * else (UnexpectedException included) is a server error.
 */
open class ErrorViewModelMapper @Inject constructor(@ActivityContext private val context: Context) {

    open fun map(throwable: Throwable): ErrorViewModel {
        // Branches are checked in order. For example, a TimeOutException yields something_wrong
        // with error_timeout_msg, while an IllegalStateException falls to the last branch and gets
        // the server message.
        val (title, message) = when (throwable) {
            is NoInternetException -> R.string.something_wrong to R.string.error_offline_msg
            is TimeOutException -> R.string.something_wrong to R.string.error_timeout_msg
            is UnauthorizedException -> R.string.error to R.string.error_unauthorized_msg
            else -> R.string.error to R.string.an_error_occurred_on_the_server_try_again
        }
        return ErrorViewModel(title, message, context.getString(message), ErrorAction.DISPLAY_DIALOG,
            isNoInternet = throwable is NoInternetException)
    }
}
