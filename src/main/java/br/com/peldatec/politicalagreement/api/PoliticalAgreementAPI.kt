package br.com.peldatec.politicalagreement.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import br.com.peldatec.politicalagreement.PoliticalAgreementRepository
import br.com.peldatec.politicalagreement.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit on the terms host: the app's "debug_url" (preferences "locale") when set, else political_agreement_host.
 * Answers come on the main thread, as on a device, also where Retrofit doesn't detect Android.
 */
object PoliticalAgreementAPI {

    private fun baseUrl(): String {
        val context = PoliticalAgreementRepository.context
        val url = context.getSharedPreferences("locale", Context.MODE_PRIVATE).getString("debug_url", null)
            .takeUnless { it.isNullOrEmpty() } ?: context.getString(R.string.political_agreement_host)
        return if (url.endsWith("/")) url else "$url/"
    }

    fun <T> buildService(service: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(service)
    }
}
