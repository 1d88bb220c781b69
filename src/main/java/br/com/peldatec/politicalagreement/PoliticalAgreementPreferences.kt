/*
 * Stores when the terms were last accepted and decides whether to show them again. Because prefs
 * is lateinit, init must run before the other two methods.
 */
package br.com.peldatec.politicalagreement

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar

internal object PoliticalAgreementPreferences {
    private const val ACCEPTED_TERMS_DATE_KEY = "ACCEPTED_TERMS_DATE_KEY"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("POLITICAL_AGREEMENT", Context.MODE_PRIVATE)
    }

    fun setTermsAccepted() {
        prefs.edit().putLong(ACCEPTED_TERMS_DATE_KEY, System.currentTimeMillis()).apply()
    }

    /**
     * Returns true when nothing is stored (the -1 default) or when the stored day of year or year
     * differs from now. For example, accepting at 23:50 on day 100 and checking at 00:10 on day
     * 101 gives true.
     */
    fun shouldOpenPoliticalAgreement(): Boolean {
        val millis = prefs.getLong(ACCEPTED_TERMS_DATE_KEY, -1)

        if (millis == -1L) {
            return true
        }

        val currentYear = Calendar.getInstance()
        val calendarLastAcceptance = Calendar.getInstance()
        calendarLastAcceptance.timeInMillis = millis

        return currentYear.get(Calendar.DAY_OF_YEAR) != calendarLastAcceptance.get(Calendar.DAY_OF_YEAR)
                || currentYear.get(Calendar.YEAR) != calendarLastAcceptance.get(Calendar.YEAR)
    }
}
