/*
 * Starts the app with an account already logged in and checks where it goes. A start passes the
 * splash and the offline upload on its way to the diary, a link in the app's scheme opens its
 * screen, and saving a new name on the account form opens the restore screen exactly once. Each
 * test logs in first and stops its host after.
 */
package br.com.valsatro.app

import android.content.Intent
import android.view.View
import android.widget.EditText
import br.com.valsatro.app.activity.data.BootstrapService
import br.com.valsatro.app.activity.data.RestoreActivity
import br.com.valsatro.app.activity.login.LoginActivity
import br.com.valsatro.app.activity.menu.AlarmsSettingsActivity
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.model.Profile
import com.mopub.mobileads.MoPubView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggedInStartTest {

    private val host = StartApp.Host()

    @Before
    fun logIn() {
        // Runs before every test, so each one starts logged in on a fresh host.
        host.logIn("ana@example.com", "segredo1")
    }

    @After
    fun stop() = host.stop()

    @Test
    fun aStartWhenLoggedInGoesStraightToTheMainScreen() {
        host.launch()
        val main = host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("Café da manhã") }
        assertEquals("Diário", main.title.toString())
        // the diary kept on the device goes up once on the way, with no log-in asked
        assertEquals(listOf("SplashActivity", "UpdateOfflineActivity", "MainDrawerActivity"), host.screens.map { it.javaClass.simpleName })
        // the diary's banner asks for ads by the activity level under its own key
        assertTrue(main.findViewById<MoPubView>(R.id.ad_square).keywords.contains(",atividade:"))
    }

    @Test
    fun aRouteOfTheAppsSchemeOpensItsScreen() {
        host.launch()
        val main = host.await(MainDrawerActivity::class.java)
        // The route is built from the app's own scheme string, as "<scheme>://alarms_settings".
        RouTN.route(main, main.getString(R.string.scheme) + "://alarms_settings")
        host.await(AlarmsSettingsActivity::class.java)
    }

    @Test
    fun savingANewNameOnTheAccountFormOpensTheRestoreOnce() {
        BootstrapService.startService()
        host.start(Intent(host.app, LoginActivity::class.java))
        // The form is waited on until the bootstrap service reports it has finished, so the name
        // goes into a form that has loaded.
        val form = host.await(LoginActivity::class.java) { BootstrapService.isFinished() }
        form.findViewById<EditText>(R.id.edit_profile_name).setText("Ana Maria")
        form.findViewById<View>(R.id.button_enter).performClick()
        host.await(RestoreActivity::class.java)
        // Every RestoreActivity opened in the test is counted, not just the top one, so a second
        // launch would fail.
        assertEquals(1, host.screens.count { it is RestoreActivity })
        assertEquals("Ana Maria", Profile.getProfile().name)
    }
}
