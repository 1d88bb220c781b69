/*
 * Checks that ChangeHostActivity shows the current API host, that a host typed in and set becomes
 * the base URL BaseAPI mounts, and that reset brings back the host from resources.
 */
package br.com.quarenex.base_api.ui

import android.app.Application
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import br.com.quarenex.base_api.BaseAPI
import br.com.quarenex.base_api.R
import br.com.quarenex.core.di.CoreInjector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChangeHostActivityTest {

    @Test
    fun theHostSetOnTheScreenIsWhereTheModulesApiGoesUntilItIsReset() {
        val app: Application = ApplicationProvider.getApplicationContext()
        // Initialised before the screen and BaseAPI are built.
        CoreInjector.initialise(app)
        val defaultHost = app.getString(R.string.quarenex_host)
        val screen = Robolectric.buildActivity(ChangeHostActivity::class.java).setup().get()
        val current = screen.findViewById<TextView>(R.id.textCurrentHost)
        // Before any change the screen shows the host from resources.
        assertEquals(defaultHost, current.text.toString())

        screen.findViewById<EditText>(R.id.editTextHost).setText("http://127.0.0.1:8089/q")
        screen.findViewById<Button>(R.id.buttonSetNewHost).performClick()

        assertEquals("http://127.0.0.1:8089/q", current.text.toString())
        // The mounted base URL gains a trailing slash, so "…/q" becomes "…/q/".
        assertEquals("http://127.0.0.1:8089/q/", BaseAPI(app).mount().baseUrl().toString())

        // Reset shows the resource host again.
        screen.findViewById<Button>(R.id.buttonResetHost).performClick()
        assertEquals(defaultHost, current.text.toString())
    }
}
