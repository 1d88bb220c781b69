/*
 * Checks formatMinutesComplete on Int. Zero gives an empty string, and other values are split into
 * hours and minutes joined by "e", using the singular for 1 and leaving out a part that is zero.
 */
package br.com.quarenex.app_components.extensions

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringExtensionsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun minutesAreSpelledOutInHoursAndMinutesWithSingularsAndPlurals() {
        assertEquals("", 0.formatMinutesComplete(context))
        assertEquals("1 hora e 1 minuto", 61.formatMinutesComplete(context))
        assertEquals("2 horas", 120.formatMinutesComplete(context))
        assertEquals("45 minutos", 45.formatMinutesComplete(context))
    }
}
