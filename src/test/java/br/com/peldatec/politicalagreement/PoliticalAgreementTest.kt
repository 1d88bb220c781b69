/*
 * Robolectric tests of the terms-agreement flow. PoliticalAgreement decides whether to start
 * PoliticalAgreementActivity, which either loads terms from a local BackendServer or takes them
 * from its intent, requires every term's box to be ticked, and reports back through
 * ShouldOpenPoliticalAgreement. Each callback appends to events, so the assertions compare the
 * exact sequence of outcomes. Before each test the app's locale preferences get a debug_url
 * pointing at the server, and the server is stopped after each test.
 */
package br.com.peldatec.politicalagreement

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.peldatec.politicalagreement.model.PoliticalAgreementResponse
import br.com.peldatec.politicalagreement.model.Term
import br.com.valsatro.server.BackendServer
import com.squareup.picasso.Picasso
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PoliticalAgreementTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Port 0 lets the system choose a free port, and JUnit creates a new instance, and so a new
     * server, for each test.
     */
    private val server = BackendServer.start(0)
    private val events = mutableListOf<String>()
    /**
     * Records each outcome as a string; a failure carries its reason, e.g. "failure api_404".
     */
    private val callback = object : ShouldOpenPoliticalAgreement {
        override fun onBackPressed() { events += "back" }
        override fun onComplete() { events += "complete" }
        override fun onFailure(reason: String?) { events += "failure $reason" }
        override fun onNegative() { events += "negative" }
    }

    @Before
    fun pointAtTheStandInServer() {
        // Points the app at the server's /api/v1, using commit() so the write is done before the
        // screen starts. setSingletonInstance throws if Picasso already has an instance, which
        // runCatching swallows on later tests.
        app.getSharedPreferences("locale", Context.MODE_PRIVATE).edit()
            .putString("debug_url", server.baseUrl() + "/api/v1").commit()
        // On a device Picasso's own content provider does this.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(app).build()) }
    }

    @After
    fun stopServer() = server.stop()

    /** Opens the screen the way the splash does, and waits until the server's answer fills it or it closes. */
    private fun openTerms(app: String): PoliticalAgreementActivity {
        // The activity shouldOpen starts is not launched here. Its intent is taken from the shadow
        // application and built with Robolectric, so the test drives its lifecycle.
        PoliticalAgreement.params(app, "android", "device-1", "ana@example.com").build(this.app).shouldOpen(callback)
        val intent = shadowOf(this.app).nextStartedActivity
        assertEquals(PoliticalAgreementActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(PoliticalAgreementActivity::class.java, intent).setup().get()
        // The screen counts as ready once the loading view is gone or the screen has closed itself
        // on failure.
        waitUntil { screen.isFinishing || screen.findViewById<View>(R.id.loadingView).visibility == View.GONE }
        return screen
    }

    /** Opens the screen with the terms handed to it in its intent, as the fragment also takes them. */
    private fun openTerms(terms: List<Term>, accentColor: String): PoliticalAgreementActivity {
        PoliticalAgreement.params("valsatro", "android", "device-1", "ana@example.com").build(app).shouldOpen(callback)
        val response = PoliticalAgreementResponse(terms, accentColor, "#FFFFFF", "Termos de uso", "Leia e aceite.", "Aceitar", "Marque todos.", null)
        return Robolectric.buildActivity(PoliticalAgreementActivity::class.java, shadowOf(app).nextStartedActivity.putExtra("response", response)).setup().get()
    }

    private fun waitUntil(done: () -> Boolean) {
        // Polls for up to 5 s, sleeping 10 ms and draining the main looper each round so results
        // posted from network threads run. On timeout it returns quietly and leaves the next
        // assertion to fail.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theTermsAreAcceptedOnlyWithEveryBoxTickedAndThenNotAskedAgainThatDay() {
        val screen = openTerms("valsatro")
        assertEquals("Termos de uso", screen.findViewById<TextView>(R.id.titlePoliticalTextView).text.toString())
        val cta = screen.findViewById<Button>(R.id.ctaPoliticalButton)
        val error = screen.findViewById<TextView>(R.id.errorMessagePoliticalTextView)

        // Clicking with no box ticked shows the error and sends nothing, so no acceptance is
        // stored for the device.
        cta.performClick()
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Marque todos os termos para continuar.", error.text.toString())
        assertNull(server.acceptance("device-1"))

        val list = screen.findViewById<RecyclerView>(R.id.termsPoliticalRecyclerView)
        // A RecyclerView creates no rows until it is measured and laid out, and 1000×2000 px fits
        // both rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.childCount)
        for (i in 0 until list.childCount) list.getChildAt(i).findViewById<CheckBox>(R.id.termPoliticalCheckbox).performClick()
        assertEquals(View.GONE, error.visibility)

        cta.performClick()
        waitUntil { screen.isFinishing }
        assertEquals(listOf("complete"), events)
        // The acceptance is stored under the email and lists both terms.
        assertEquals(2, server.acceptance("ana@example.com")!!.getAsJsonArray("terms").size())

        // Built again with no params, an agreement already accepted completes at once without
        // starting the screen.
        PoliticalAgreement.build(app).shouldOpen(callback)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("complete", "complete"), events)
    }

    @Test
    fun anAccentColourTheAppCannotReadStillLeavesTheTermsToTickAndAccept() {
        val terms = listOf(
            Term("Li e aceito os", "Termos de uso", "https://valsatro.invalid/termos"),
            Term("Li e aceito a", "Política de privacidade", "https://valsatro.invalid/privacidade"))
        // "azul" is not a colour string the app can parse, yet the ticks and the acceptance must
        // still work.
        val screen = openTerms(terms, "azul")
        val list = screen.findViewById<RecyclerView>(R.id.termsPoliticalRecyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.childCount)
        for (i in 0 until list.childCount) list.getChildAt(i).findViewById<CheckBox>(R.id.termPoliticalCheckbox).performClick()
        screen.findViewById<Button>(R.id.ctaPoliticalButton).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(listOf("complete"), events)
    }

    @Test
    fun aTickStaysWithItsTermWhenTheRowsAreReusedWhileScrolling() {
        // Thirty terms in a list 300 px tall, so only a few rows exist and they are reused as the
        // list scrolls.
        val screen = openTerms((1..30).map { Term("Li e aceito o termo", "$it", "https://valsatro.invalid/$it") }, "#2E7D32")
        val list = screen.findViewById<RecyclerView>(R.id.termsPoliticalRecyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 300)
        list.getChildAt(0).findViewById<CheckBox>(R.id.termPoliticalCheckbox).performClick()
        // the positions of the rows on screen whose box is ticked
        fun ticked() = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<CheckBox>(R.id.termPoliticalCheckbox).isChecked }.map { list.getChildAdapterPosition(it) }
        // a row's height at a time, down to the end and back up
        val row = list.getChildAt(0).height
        val seen = ticked().toMutableSet()
        // Scrolls 30 rows down and 30 back, collecting every ticked position on screen. Any
        // position other than 0 would mean a reused row showed term 0's tick.
        repeat(60) { list.scrollBy(0, if (it < 30) row else -row); seen += ticked() }
        assertEquals(setOf(0), seen)
        assertEquals(listOf(0), ticked())
    }

    @Test
    fun whenTheServerHasNoTermsTheScreenClosesAndTellsTheFailure() {
        // With no terms for this app, the screen closes and reports the reason api_404.
        val screen = openTerms("unknown-app")
        assertTrue(screen.isFinishing)
        assertEquals(listOf("failure api_404"), events)
    }

    @Test
    fun leavingBeforeTheTermsArriveLetsTheAnswerPassQuietly() {
        // a slow network: the server's answer comes through only once the screen has gone
        val gate = CountDownLatch(1)
        // A relay on its own port accepts the app's connection, holds it until the gate opens, and
        // then pipes bytes both ways to the real server. As a result, the answer arrives only
        // after the activity is gone.
        val slow = ServerSocket(0)
        thread(isDaemon = true) {
            val client = slow.accept()
            gate.await()
            val real = Socket("127.0.0.1", URI(server.baseUrl()).port)
            thread(isDaemon = true) { client.getInputStream().copyTo(real.getOutputStream()) }
            real.getInputStream().copyTo(client.getOutputStream())
        }
        app.getSharedPreferences("locale", Context.MODE_PRIVATE).edit()
            .putString("debug_url", "http://127.0.0.1:${slow.localPort}/api/v1").commit()
        PoliticalAgreement.params("valsatro", "android", "device-1", "ana@example.com").build(app).shouldOpen(callback)
        val screen = Robolectric.buildActivity(PoliticalAgreementActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The screen is destroyed while its request is still held.
        screen.pause().stop().destroy()
        gate.countDown()
        // About 2 s of draining the looper gives the late answer time to arrive, and no callback
        // may fire.
        repeat(200) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(emptyList<String>(), events)
        slow.close()
    }
}
