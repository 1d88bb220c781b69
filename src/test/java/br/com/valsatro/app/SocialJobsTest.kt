/*
 * Robolectric tests that drive the app's social screens against the BackendServer that
 * StartApp.Host starts, then check the outcome by asking that server directly. Before each test an
 * account is logged in on the device, and after it the server stops. other() adds more accounts
 * that post a meal for today. Each test launches from the launcher, switches tabs with tab(), and
 * waits with host.await for a screen whose described text matches. It then clicks views and
 * finally reads the server's JSON with the logged-in token.
 */
package br.com.valsatro.app

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.valsatro.app.activity.login.questions.FollowFriendsActivity
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SocialJobsTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own Host, server and
     * settings.
     */
    private val host = StartApp.Host()
    private lateinit var token: String

    @Before
    fun logIn() {
        // Marks the terms accepted and saves the profile with the new account's token, so the
        // launch skips the terms and the log-in chat.
        token = host.logIn("ana@example.com", "segredo1")
    }

    @After
    fun stop() = host.stop()

    /** Another user, made on the server, who posts two boiled eggs as the meal, with the picture if given. */
    private fun other(name: String, meal: Int, image: String? = null): String {
        val other = host.register("$name@example.com", "segredo1")
        // Yields a fragment with a leading comma so it slots in after the visibility field; a null
        // image leaves the image key out of the body.
        val picture = image?.let { ""","image":"$it"""" } ?: ""
        // Sent with the new account's token, so the post belongs to that user and not to the
        // logged-in one.
        host.send("PUT", "diary/${LocalDate.now()}/meals/$meal",
            """{"visibility":0$picture,"foods":[{"food":{"id":501},"measure":{"id":5011},"amount":2}]}""", other)
        return other
    }

    /**
     * await settles until a MainDrawerActivity is in front and throws AssertionError after 100
     * tries; only then is the tab's view clicked.
     */
    private fun tab(id: Int) = host.await(MainDrawerActivity::class.java).findViewById<View>(id).performClick()

    @Test
    fun aGroupOfMineOpensFromSeeMoreAndTakesMyMessage() {
        // Joining happens before launch, so the group is already the account's when the list
        // loads.
        host.send("POST", "groups/3141/join", "", token)
        host.launch()
        tab(R.id.navigation_more)
        val more = host.await(MainDrawerActivity::class.java) { it.findViewById<View>(R.id.menu_my_groups) != null }
        more.findViewById<View>(R.id.menu_my_groups).performClick()
        // The identity check makes the wait pass only on a newly started screen, not on the More
        // screen still in front.
        val groups = host.await(MainDrawerActivity::class.java) { it !== more && StartApp.describe(it).contains("Corrida e caminhada") }
        // single() fails unless exactly one group card is shown.
        StartApp.find(groups, R.id.card_group_item).single().performClick()
        val group = host.await(MainDrawerActivity::class.java) { it !== groups && StartApp.describe(it).contains("ana entrou no grupo.") }
        group.findViewById<EditText>(R.id.edit_add_message).setText("Bom dia, grupo")
        group.findViewById<View>(R.id.button_add_message).performClick()
        // Waiting for the text on screen ensures the message was sent before the server is asked.
        host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("Bom dia, grupo") }
        val messages = host.send("GET", "groups/3141", "", token).getAsJsonArray("results")
        // Expects the server to list the new message first in results.
        assertEquals("Bom dia, grupo", messages[0].asJsonObject.get("text").asString)
    }

    @Test
    fun theFeedShowsEveryPostAlsoOneWithoutAPicture() {
        // Three accounts post to meals 0, 1 and 2, and only the second sets a picture, served from
        // the same server.
        other("bia", 0)
        other("caio", 1, host.server.baseUrl() + "/caio.jpg")
        other("duda", 2)
        host.launch()
        // the first visit goes by follow friends, which has no one to suggest and closes
        tab(R.id.navigation_feed)
        val feed = host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("duda") }
        val cards = StartApp.find(feed, R.id.cardList).single() as RecyclerView
        // describe walks only the visible views, so the last card must be scrolled into view to be
        // bound and read.
        cards.scrollToPosition(cards.adapter!!.itemCount - 1)
        // the oldest post is the last card
        host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("bia") }
    }

    @Test
    fun followFriendsFollowsOnlyThoseLeftTicked() {
        for (name in listOf("bia", "caio", "duda")) host.send("POST", "groups/3141/join", "", host.register("$name@example.com", "segredo1"))
        host.launch()
        tab(R.id.navigation_feed)
        val follow = host.await(FollowFriendsActivity::class.java) { StartApp.describe(it).contains("duda") }
        // Clicks the second follow button; the assertion expects this to leave the second account
        // unfollowed.
        StartApp.find(follow, R.id.button_follow)[1].performClick()
        follow.findViewById<View>(R.id.button_wizard_next).performClick()
        // Gives the app time to send the follow requests before the server is read.
        host.settle()
        val followings = host.send("GET", "profile/1/followings", "", token).getAsJsonArray("results")
        // Order matters: assertEquals compares the whole list.
        assertEquals(listOf("bia", "duda"), followings.map { it.asJsonObject.get("name").asString })
    }
}
