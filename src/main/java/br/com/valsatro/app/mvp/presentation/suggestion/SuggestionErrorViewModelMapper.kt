/*
 * Converts a Throwable into an ErrorViewModel that is shown as a dialog. map first picks the text
 * message and then chooses by exception type. NoInternetException gets the offline title and
 * message with isNoInternet set, and any other throwable gets the generic error and server-retry
 * resources. The class and map are open, so they can be overridden.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.content.Context

import androidx.annotation.StringRes

import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.data.network.exception.NoInternetException
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.presentation.common.model.ErrorAction
import br.com.valsatro.app.mvp.presentation.common.model.ErrorViewModel

import javax.inject.Inject

open class SuggestionErrorViewModelMapper @Inject constructor(@ActivityContext private val context: Context) {

    @StringRes
    private var noInternetErrorTitle = R.string.something_wrong
    @StringRes
    private var noInternetErrorMsg = R.string.error_offline_msg

    private fun mapNoInternetException(errorMessage: String): ErrorViewModel {
        return ErrorViewModel(
                title = noInternetErrorTitle,
                message = noInternetErrorMsg,
                textMessage = errorMessage, action = ErrorAction.DISPLAY_DIALOG, isNoInternet = true)
    }

    private fun mapUnexpectedException(errorMessage: String): ErrorViewModel {
        return ErrorViewModel(title = R.string.error,
                message = R.string.an_error_occurred_on_the_server_try_again, textMessage = errorMessage, action = ErrorAction.DISPLAY_DIALOG)
    }

    open fun map(throwable: Throwable): ErrorViewModel {

        // The throwable's own message is used only when it is non-null and non-empty. Otherwise
        // the localized something_wrong_try_again string from the context is used, so a Throwable
        // with message "" ends up with that fallback text.
        val errorMessage = if (throwable.message != null && !throwable.message!!.isEmpty()) {
            throwable.message!!
        } else {
            context.getString(R.string.something_wrong_try_again)
        }

        return when (throwable) {
            is NoInternetException -> mapNoInternetException(errorMessage)
            else -> mapUnexpectedException(errorMessage)
        }
    }

}
