/*
 * Translates network and RxJava failures into the app's own exception types, and
 * ApiErrorHandlingCallAdapterFactory applies it to Single errors. Throwables that match no branch
 * are returned unchanged.
 */
package br.com.valsatro.app.mvp.data.network

import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.mvp.data.network.exception.NoInternetException
import br.com.valsatro.app.mvp.data.network.exception.TimeOutException
import br.com.valsatro.app.mvp.data.network.exception.UnauthorizedException
import br.com.valsatro.app.mvp.data.network.exception.UnexpectedException
import io.reactivex.exceptions.UndeliverableException
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

object ApiExceptionMapper {

    fun map(throwable: Throwable): Throwable = when (throwable) {
        is UndeliverableException -> {
            Analytics.customEvent("throwsUndeliverableExc_mp")
            UnexpectedException()
        }
        is HttpException -> when (throwable.response()?.code()) {
            401 -> UnauthorizedException()
            else -> UnexpectedException()
        }
        is SocketTimeoutException -> TimeOutException()
        is IOException -> NoInternetException()
        else -> throwable
    }
}
