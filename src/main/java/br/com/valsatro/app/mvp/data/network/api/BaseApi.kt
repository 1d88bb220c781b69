/*
 * Builds OkHttp clients and Retrofit instances for the app's API. Each client first runs a header
 * interceptor, which is either the caller's or the default one carrying profile, locale, device
 * and referrer headers. A second interceptor then reports each response to Analytics, records its
 * status code and scans its body for a referrer id. build adds the error-mapping call adapter and
 * buildSimple adds none. getSimpleService caches one APIProtocol that uses the plain RxJava2
 * adapter and a snake_case Gson converter, while build and buildSimple use a default Gson.
 */
package br.com.valsatro.app.mvp.data.network.api

import br.com.valsatro.app.api.ClientAPI
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.data.network.ApiErrorHandlingCallAdapterFactory
import br.com.valsatro.app.util.APIProtocol
import br.com.valsatro.app.util.BaseReferrerResponse
import br.com.valsatro.app.util.InstallReferralHelper
import br.com.valsatro.app.util.RequestManager
import br.com.valsatro.app.util.TNUtil
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.nio.charset.Charset
import java.util.TimeZone
import java.util.concurrent.TimeUnit

open class BaseApi {

    companion object {
        private const val TAG_API = "APIClientTAG"
        /**
         * Set only when creation succeeds, so after a failure the next getSimpleService call tries
         * again.
         */
        private var simpleProtocol: APIProtocol? = null

        /**
         * Maps Kotlin field names such as apiToken to JSON keys such as api_token, and parses
         * dates only in the given pattern.
         */
        private fun defaultConverterFactoryRx(): Converter.Factory {
            return GsonConverterFactory.create(GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create())
        }

        /**
         * Passed to addInterceptor in function form, and it only adds headers before proceeding.
         */
        private fun defaultInterceptor(): (Interceptor.Chain) -> Response {
            return { chain ->
                val builder = chain.request().newBuilder()

                if (null != Profile.getProfile()?.apiToken) {
                    builder.addHeader("USER_ID", Profile.getProfile().id.toString() + "")
                }

                // Both header spellings carry the same value.
                builder.addHeader("APP_VERSION", "3312")
                builder.addHeader("APP-VERSION", "3312")
                builder.addHeader("LOCALE", ValsaTroApplication.getLocale())
                builder.addHeader("LANGUAGE", ValsaTroApplication.getLanguage())
                builder.addHeader("COUNTRY", ValsaTroApplication.getCountry())
                builder.addHeader("TZ", TimeZone.getDefault().id)
                builder.addHeader("REFERRER_ID", InstallReferralHelper.userReferralId)
                builder.addHeader("DEVICE_ID", TNUtil.deviceId)
                builder.addHeader("PLATFORM", "Android")

                // Without a profile token the request goes out with no X-API-KEY header.
                Profile.getProfile()?.apiToken?.let {
                    builder.addHeader("X-API-KEY", it)
                }

                chain.proceed(builder.build())
            }
        }

        private fun defaultOkHttpClient(interceptor: Interceptor?): OkHttpClient {
            val okHttpClientBuilder = OkHttpClient.Builder()

            // Connecting may take up to 180 seconds, while each read or write may take up to 60.
            okHttpClientBuilder.connectTimeout(180, TimeUnit.SECONDS)
            okHttpClientBuilder.writeTimeout(60, TimeUnit.SECONDS)
            okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS)

            // A caller's interceptor replaces the default header interceptor rather than adding to
            // it, so those requests get none of the default headers unless that interceptor adds
            // them.
            if (null != interceptor) {
                okHttpClientBuilder.addInterceptor(interceptor)
            } else {
                okHttpClientBuilder.addInterceptor(defaultInterceptor())
            }

            // Added after the header interceptor, so the request it proceeds with already carries
            // the headers, and it sees every response, whatever its status.
            okHttpClientBuilder.addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val response = chain.proceed(chain.request())
                    val body = response.body

                    // Called for every response, successful ones included.
                    Analytics.sendRequestError(ValsaTroApplication.activity, response.code, response.request.url.toUrl())

                    // Static field shared by all clients, holding the code of whichever request
                    // finished last.
                    RequestManager.STATUS_CODE = response.code

                    if (body != null) {
                        val source = body.source() // Source of the response body
                        // Loads the whole body into the source's buffer; reading a clone leaves
                        // the original bytes unread for the converter that consumes the response
                        // later.
                        source.request(Long.MAX_VALUE)
                        val buffer = source.buffer().clone() // Buffer the entire body.
                        val charset = Charset.forName("UTF-8") // Always read as UTF-8

                        // Read the buffer with the charset
                        val bodyString = buffer.readString(charset)
                        var baseReferrerResponse: BaseReferrerResponse? = null
                        try {
                            // Every body is parsed, not only referrer responses. Malformed JSON
                            // leaves the stored referrer id unchanged, and so do an empty body,
                            // which Gson returns as null, and a body without a referrer id (0).
                            baseReferrerResponse = Gson().fromJson(bodyString, BaseReferrerResponse::class.java)
                            Timber.tag(TAG_API).d(bodyString)
                        } catch (e: Exception) {
                            Timber.tag(TAG_API).d("Malformed JSON: $bodyString")
                        }

                        if (baseReferrerResponse != null && baseReferrerResponse.referrerId != 0L) {
                            InstallReferralHelper.Static.setUserReferralId(baseReferrerResponse.referrerId.toString())
                        }
                    }
                    return response
                }
            })

            return okHttpClientBuilder.build()
        }

        /**
         * The base argument matters only on the call that creates the service; once it is cached,
         * later calls return it whatever base they pass.
         */
        fun getSimpleService(base: String = baseUrl): APIProtocol? {

            if (simpleProtocol == null) {
                var protocol: APIProtocol? = null
                val client = defaultOkHttpClient(null)
                try {
                    // A slash is appended because Retrofit rejects base URLs that do not end in
                    // one, throwing the IllegalArgumentException caught below.
                    protocol = Retrofit.Builder()
                            .client(client)
                            .addConverterFactory(defaultConverterFactoryRx())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .baseUrl("$base/")
                            .build()
                            .create(APIProtocol::class.java)
                } catch (e: IllegalArgumentException) {
                    // An invalid base URL leaves the service null
                }

                simpleProtocol = protocol
            }

            return simpleProtocol
        }

        /**
         * A getter, so every default argument reads the current value from ClientAPI instead of
         * one captured once.
         */
        val baseUrl: String get() = ClientAPI.getBaseUrl()
    }

    /**
     * Creates a new client and Retrofit instance on each call. The error-mapping adapter makes
     * Single service methods fail with the app's exception types.
     */
    fun build(url: String? = baseUrl, interceptor: Interceptor? = null): Retrofit {
        return Retrofit.Builder()
                .baseUrl("$url/")
                .client(defaultOkHttpClient(interceptor))
                .addCallAdapterFactory(ApiErrorHandlingCallAdapterFactory.create())
                .addConverterFactory(defaultConverterFactory())
                .build()
    }

    /**
     * With no call adapter factory added, only Retrofit's built-in adapters apply, so service
     * methods return forms such as plain Call rather than Single.
     */
    fun buildSimple(url: String? = baseUrl, interceptor: Interceptor? = null): Retrofit {
        return Retrofit.Builder()
                .baseUrl("$url/")
                .client(defaultOkHttpClient(interceptor))
                .addConverterFactory(defaultConverterFactory())
                .build()
    }

    /**
     * Default Gson keeps declared field names and sets no date pattern, unlike the companion's
     * converter.
     */
    private fun defaultConverterFactory(): GsonConverterFactory {
        return GsonConverterFactory.create(GsonBuilder().create())
    }
}
