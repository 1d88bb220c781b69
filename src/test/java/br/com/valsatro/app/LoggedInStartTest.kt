package br.com.valsatro.app

import br.com.valsatro.app.activity.menu.AlarmsSettingsActivity
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.material.router.RouTN
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggedInStartTest {

    private val host = StartApp.Host()

    @Before
    fun logIn() {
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
    }

    @Test
    fun aRouteOfTheAppsSchemeOpensItsScreen() {
        host.launch()
        val main = host.await(MainDrawerActivity::class.java)
        RouTN.route(main, main.getString(R.string.scheme) + "://alarms_settings")
        host.await(AlarmsSettingsActivity::class.java)
    }
}
