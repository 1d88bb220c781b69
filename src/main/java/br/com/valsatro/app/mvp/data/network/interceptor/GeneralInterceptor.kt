/*
 * Adds the same identifying headers as the fasting interceptor to every request, then forwards it
 * down the OkHttp chain. createRequest copies the original request through newBuilder and appends
 * each header via addHeader. The null check sits inside addHeader, so the token is passed in
 * directly and a missing token simply leaves X-API-KEY out.
 */
package br.com.valsatro.app.mvp.data.network.interceptor

import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.util.InstallReferralHelper
import br.com.valsatro.app.util.TNUtil
import java.util.TimeZone
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class GeneralInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(createRequest(chain.request()))
    }

    private fun createRequest(original: Request): Request {
        val requestBuilder = original.newBuilder()
        addHeader(
            requestBuilder,
            "X-API-KEY",
            Profile.getProfile().apiToken
        )
        addHeader(
            requestBuilder,
            "REFERRER_ID", InstallReferralHelper.userReferralId
        )
        addHeader(
            requestBuilder,
            "APP_VERSION", "3312"
        )
        addHeader(
            requestBuilder,
            "APP-VERSION", "3312"
        )
        addHeader(requestBuilder, "LOCALE", ValsaTroApplication.getLocale())
        addHeader(requestBuilder, "LANGUAGE", ValsaTroApplication.getLanguage())
        addHeader(requestBuilder, "COUNTRY", ValsaTroApplication.getCountry())
        addHeader(requestBuilder, "DEVICE_ID", TNUtil.deviceId)
        // TimeZone.getDefault().id sends a zone ID such as America/Sao_Paulo, not a numeric
        // offset.
        addHeader(requestBuilder, "TZ", TimeZone.getDefault().id)
        addHeader(requestBuilder, "PLATFORM", "Android")
        return requestBuilder.build()
    }

    private fun addHeader(requestBuilder: Request.Builder?, key: String, value: String?) {
        // Both checks are needed because either argument may be null, and a skipped header leaves
        // the rest of the request unchanged.
        if (value != null && requestBuilder != null) {
            requestBuilder.addHeader(key, value)
        }
    }
}
