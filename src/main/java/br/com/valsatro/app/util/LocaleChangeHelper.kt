package br.com.valsatro.app.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Gives screens the language chosen in the app (the "locale" preferences), else the device's. */
object LocaleChangeHelper {

    fun getLanguage(context: Context?): String =
        context?.getSharedPreferences("locale", Context.MODE_PRIVATE)?.getString("locale", null)
            ?: Locale.getDefault().language

    fun setLocale(context: Context): Context {
        val locale = Locale(getLanguage(context))
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
