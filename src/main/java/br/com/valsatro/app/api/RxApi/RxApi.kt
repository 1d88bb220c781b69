package br.com.valsatro.app.api.RxApi

import br.com.valsatro.app.api.ClientAPI
import br.com.valsatro.app.mvp.data.network.interceptor.GeneralInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 2 with RxJava 2 for RxServiceAPI, on the same host and with the same headers as
 * ClientAPI.
 */
class RxApi {

    fun build(): Retrofit {
        return Retrofit.Builder()
                .baseUrl(ClientAPI.getBaseUrl() + "/")
                .client(OkHttpClient.Builder().addInterceptor(GeneralInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }
}
