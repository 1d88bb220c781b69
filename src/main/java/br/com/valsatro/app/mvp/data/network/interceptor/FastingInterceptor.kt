/*
 * Stamps each outgoing OkHttp request with the fasting API's identifying headers, then passes it
 * down the chain. intercept hands the original request to createRequest, which copies it with
 * newBuilder and appends each header through addHeader. addHeader drops any null value, so absent
 * data leaves its header out instead of failing.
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

/**
 * Interceptor da API de jejum
 */
class FastingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = createRequest(chain.request())
        return chain.proceed(request)
    }

    private fun createRequest(original: Request): Request {
        val requestBuilder = original.newBuilder()
        // The profile token is read anew for every request, and when it is null no X-API-KEY
        // header is sent.
        Profile.getProfile().apiToken?.let { addHeader(requestBuilder, "X-API-KEY", it) }
        addHeader(requestBuilder, "REFERRER_ID", InstallReferralHelper.userReferralId)
        addHeader(requestBuilder, "APP_VERSION", "3312")
        addHeader(requestBuilder, "APP-VERSION", "3312")
        addHeader(requestBuilder, "LOCALE", ValsaTroApplication.getLocale())
        addHeader(requestBuilder, "LANGUAGE", ValsaTroApplication.getLanguage())
        addHeader(requestBuilder, "COUNTRY", ValsaTroApplication.getCountry())
        addHeader(requestBuilder, "DEVICE_ID", TNUtil.deviceId)
        addHeader(requestBuilder, "TZ", TimeZone.getDefault().id)
        addHeader(requestBuilder, "PLATFORM", "Android")
        return requestBuilder.build()
    }

    private fun addHeader(requestBuilder: Request.Builder?, key: String, value: String?) {
        // Request.Builder.addHeader appends, so a header already on the original request ends up
        // with two values.
        value?.let { requestBuilder?.addHeader(key, value) }
    }
}
