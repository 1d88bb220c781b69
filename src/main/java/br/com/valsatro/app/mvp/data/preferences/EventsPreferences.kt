/*
 * Records when the exceed-amount event last fired, in the app's shared preferences file, so
 * callers can check whether it already fired today. The setter stores the current time, and the
 * property reads it back and passes it to DateUtils.isDateToday.
 */
package br.com.valsatro.app.mvp.data.preferences

import android.content.Context
import android.content.SharedPreferences
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.util.DateUtils
import br.com.valsatro.app.util.TNUtil

/**
 * Classe que manipula as SharedPreferences dos eventos
 */
object EventsPreferences {

    private val DATE_TIME_EXCEED_AMOUNT_EVENT = "DATE_TIME_EXCEED_AMOUNT_EVENT"

    private val sharedPreferences: SharedPreferences = ValsaTroApplication.component.context().
        getSharedPreferences(TNUtil.PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A missing key falls back to 0, the Unix epoch.
     */
    val isLastExceedAmountEventToday: Boolean
        get() = DateUtils.isDateToday(sharedPreferences.getLong(DATE_TIME_EXCEED_AMOUNT_EVENT, 0))

    /**
     * Método responsável por salvar a data do último evento disparado
     */
    fun setDateTimeExceedAmountEvent() {
        // apply updates the in-memory value at once and writes to disk in the background.
        sharedPreferences.edit().putLong(DATE_TIME_EXCEED_AMOUNT_EVENT, System.currentTimeMillis()).apply()
    }
}
