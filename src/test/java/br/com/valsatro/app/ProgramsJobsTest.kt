/*
 * Covers the programs screens: discovery and enrolment, the program home, search by text and by
 * tag, the journey of days, and a day item that opens its page, plus the web pages that the More
 * tab opens. Several tests first enroll through the programs API, posting with the account's
 * bearer token read from users/me, so the screens open on a program already running. Screens are
 * reached by app links or taps and are waited on by the text they render.
 */
package br.com.valsatro.app

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import br.com.quarenex.app.programs.ui.ProgramsDiscoverActivity
import br.com.quarenex.app.programs.ui.ProgramsSearchActivity
import br.com.quarenex.diary.DayActivity
import br.com.valsatro.app.StartApp.Companion.tap
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProgramsJobsTest {

    private val host = StartApp.Host()
    private lateinit var token: String

    @Before
    fun logIn() {
        token = host.logIn("ana@example.com", "segredo1")
    }

    @After
    fun stop() = host.stop()

    /** The quarenex API of the stand-in server, as the account. */
    private fun quarenex(path: String, body: String): JsonObject {
        // users/me is asked again on every call, so each post carries the account's current token.
        val connection = URL(host.server.baseUrl() + "/" + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Authorization", "Bearer " + host.send("GET", "users/me", "", token).get("quarenex_auth_token").asString)
        connection.doOutput = true
        // use closes the stream, which ends the body before the response is read.
        connection.outputStream.use { it.write(body.toByteArray()) }
        // HttpURLConnection's inputStream throws on an error status, so a refused call fails the
        // test here.
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    }

    @Test
    fun aProgramExploredIsEnrolledAndItsDayShown() {
        host.open("valsatro://programs.discover")
        val explore = host.await(ProgramsDiscoverActivity::class.java) { StartApp.describe(it).contains("Desafio 21 dias") }
        tap(explore, "Desafio 21 dias")
        val detail = host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("Começar programa") }
        tap(detail, "Começar programa")
        // Enrolling must close both the discovery and the detail screens, and the await also needs
        // a different screen on top.
        host.await(MainDrawerActivity::class.java) { it !== detail && explore.isFinishing && detail.isFinishing }
        host.open("valsatro://diary.day")
        val day = host.await(DayActivity::class.java) { StartApp.describe(it).contains("Desafio do dia") }
        assertTrue(StartApp.describe(day).contains("Dia 1"))
    }

    /** The address that the screen's web view loaded, if it shows one. */
    private fun loaded(screen: Activity) = (StartApp.find(screen, R.id.webViewTN).singleOrNull() as? WebView)?.let { shadowOf(it).lastLoadedUrl }

    @Test
    @Config(qualifiers = "pt-rBR")
    fun seeMoresProgramsPageOpensAProgramAndItsFaqEntryItsPage() {
        host.launch()
        host.await(MainDrawerActivity::class.java).findViewById<View>(R.id.navigation_more).performClick()
        val more = host.await(MainDrawerActivity::class.java) { it.findViewById<View>(R.id.menu_programs)?.isShown == true }
        more.findViewById<View>(R.id.menu_programs).performClick()
        val page = host.await(MainDrawerActivity::class.java) { it !== more && loaded(it) != null }
        // a tap on the page's link, which the web view hands to its client
        val link = Regex("href=\"([^\"]+)\">Jejum para iniciantes<").find(URL(loaded(page)).readText())!!.groupValues[1]
        val web = StartApp.find(page, R.id.webViewTN).single() as WebView
        // true means the client handled the link itself instead of letting the web view load it,
        // and the program's page must then open.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("Jejum para iniciantes") && StartApp.describe(it).contains("Começar programa") }

        // more is still the More screen, so its FAQ item can be pressed after the program has
        // opened.
        more.findViewById<View>(R.id.menu_faq).performClick()
        val faq = host.await(MainDrawerActivity::class.java) { loaded(it)?.startsWith("https://faq.example/") == true }
        // The title query keeps its plain space, exactly as the screen loads it.
        assertEquals("https://faq.example/perguntas-frequentes?title=Perguntas frequentes", loaded(faq))
    }

    @Test
    fun theProgramHomeShowsTheDayOfTheProgramEnrolledIn() {
        // Program 1 is enrolled before the home opens, so the home has a day to show.
        quarenex("programs.start", """{"id": 1}""")
        host.open("valsatro://summer_challenge")
        val home = host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("Desafio do dia") }
        assertTrue(StartApp.describe(home).contains("Dia 1"))
    }

    @Test
    fun programsAreFoundByTextAndByTag() {
        host.open("valsatro://programs.search")
        val search = host.await(ProgramsSearchActivity::class.java) { StartApp.describe(it).contains("Força em casa") }
        // Titles of the result rows on screen; hidden rows are left out, so the list matches what
        // is shown.
        fun found() = StartApp.find(search, R.id.titleProgramSearch).filter { it.isShown }.map { (it as TextView).text.toString() }
        // The screen has a single text field, and the uppercase query must still match.
        StartApp.views(search.window.decorView).filterIsInstance<EditText>().single().setText("JEJUM")
        host.settle()
        assertEquals(listOf("Jejum para iniciantes"), found())
        // The text is cleared before the tags are tapped, so the old query does not narrow the tag
        // results.
        StartApp.views(search.window.decorView).filterIsInstance<EditText>().single().setText("")
        host.settle()
        tap(search, "Iniciante")
        host.settle()
        // The Iniciante tag gives these two programs in this order, and after Treino is tapped no
        // row is shown and the empty state appears.
        assertEquals(listOf("Desafio 21 dias", "Jejum para iniciantes"), found())
        tap(search, "Treino")
        host.settle()
        assertEquals(emptyList<String>(), found())
        assertTrue(search.findViewById<View>(R.id.textSearchEmptyState).isShown)
    }

    @Test
    fun theJourneyListsTheProgramsDaysAndOpensOne() {
        quarenex("programs.start", "{\"id\": 3}")
        host.open("valsatro://diary.day")
        val today = host.await(DayActivity::class.java) { StartApp.describe(it).contains("Plano do dia") }
        today.findViewById<View>(R.id.buttonDiaryHeader).performClick()
        host.settle()
        // The journey entry is in the dialog that the header opens, so the tap goes to the
        // dialog's decor view.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Jornada")
        val journey = host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("Dia 1 de 7") }
        tap(journey, "Dia 2")
        // A new DayActivity, not the first one, must show Dia 2.
        host.await(DayActivity::class.java) { it !== today && StartApp.describe(it).contains("Dia 2") }
    }

    @Test
    fun enrollingWhenAlreadyInAProgramAsksFirst() {
        // With program 1 already running, the detail of program 2 must ask before switching.
        quarenex("programs.start", "{\"id\": 1}")
        host.open("valsatro://programs.detail?id=2")
        val detail = host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("Jejum para iniciantes") }
        tap(detail, "Começar programa")
        host.settle()
        val ask = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(StartApp.describe(detail).contains("Você já está em um programa"))
        // Before the answer, the first journey item is still the challenge of program 1.
        assertEquals("Desafio do dia", quarenex("diary.journey", "{}").getAsJsonObject("result").getAsJsonArray("items")[0].asJsonObject.get("title").asString)
        ask.getActionButton(WhichButton.POSITIVE).performClick()
        host.await(MainDrawerActivity::class.java) { detail.isFinishing }
        // After confirming, the first item is the one of program 2, so the enrolment switched.
        assertEquals("Janela de jejum", quarenex("diary.journey", "{}").getAsJsonObject("result").getAsJsonArray("items")[0].asJsonObject.get("title").asString)
    }

    @Test
    fun aDayItemRoutesWithItsTitle() {
        // Program 2 is enrolled so the day lists its item. Tapping it opens a screen titled with
        // the item, and the day stays open underneath.
        quarenex("programs.start", "{\"id\": 2}")
        host.open("valsatro://diary.day")
        val day = host.await(DayActivity::class.java) { StartApp.describe(it).contains("Janela de jejum") }
        tap(day, "Janela de jejum")
        val opened = host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("Duas semanas para chegar") }
        assertEquals("Janela de jejum", opened.title)
        assertFalse(day.isFinishing)
    }
}
