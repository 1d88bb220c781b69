/*
 * Exercises jobs of a logged-in account whose results end up on the server or in system services:
 * a food link written to the diary, a nearby coupon booked, a fasting protocol started, and two
 * alarms that each post a notification. The token from the log-in lets the tests read the account
 * through host.send, and host.server.stored shows what the server kept. Location, alarms and
 * notifications are driven through Robolectric shadows.
 */
package br.com.valsatro.app

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.quarenex.auth.Auth
import br.com.valsatro.app.alarms.FastingAlarm
import br.com.valsatro.app.alarms.MealAlarm
import br.com.valsatro.app.activity.login.LoginChatActivity
import br.com.valsatro.app.changeByLink.ChangeByLinkActivity
import br.com.valsatro.app.fasting.activity.ProtocolDetailActivity
import br.com.valsatro.app.fasting.utils.FastingUtils
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlansJobsTest {

    private val host = StartApp.Host()
    /**
     * Set before every test by logIn; lateinit makes any earlier read throw.
     */
    private lateinit var token: String

    @Before
    fun logIn() {
        token = host.logIn("ana@example.com", "segredo1")
    }

    @After
    fun stop() = host.stop()

    @Test
    fun aLinkAddsTheFoodToTheMealChosen() {
        host.open("valsatro://add_to_diary/?id=501&measure_id=5011&amount=2")
        host.await(ChangeByLinkActivity::class.java) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val meals = ShadowDialog.getLatestDialog() as MaterialDialog
        // The third meal in the list is checked, and the food log must then record meal 2.
        meals.checkItem(2)
        meals.getActionButton(WhichButton.POSITIVE).performClick()
        // The log reaches the server asynchronously, so the looper is settled up to 50 times until
        // one shows up. single then fails on none or on more than one.
        repeat(50) { if (host.server.stored("ana@example.com", "food_logs").isEmpty()) host.settle() }
        val log = host.server.stored("ana@example.com", "food_logs").single()
        // The amount is compared as 2.0 because it is read as a double.
        assertEquals(listOf(501, 2, 2.0), listOf(log.get("food_id").asInt, log.get("meal").asInt, log.get("amount").asDouble))
    }

    @Test
    fun aCouponNearByOpensItsDetailsAndIsBookedOnTheServer() {
        // Both location permissions and a GPS fix taken now are given, so the coupon list can tell
        // which coupon is nearest.
        shadowOf(host.app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = host.app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -23.5614
            longitude = -46.6559
            time = System.currentTimeMillis()
        })
        host.open("valsatro://coupons")
        val list = host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("Cozinha Leve") }
        // the nearest comes first
        StartApp.find(list, R.id.coupon_image).first().performClick()
        // The details are another MainDrawerActivity, told apart from the list by identity and by
        // its minimum-order text.
        val details = host.await(MainDrawerActivity::class.java) { it !== list && StartApp.describe(it).contains("Para pedidos acima de R$ 40.") }
        StartApp.find(details, R.id.layout_reserve).single().performClick()
        host.await(MainDrawerActivity::class.java) { details.findViewById<View>(R.id.coupon_booked).isShown }
        // booked once: booking again is refused with the code given
        val again = URL(host.server.baseUrl() + "/api/v4/promotion/3/book/").openConnection() as HttpURLConnection
        again.requestMethod = "POST"
        again.setRequestProperty("x-user", host.send("GET", "users/me", "", token).get("id").asString)
        // 409 is the HTTP Conflict status. The body of the refusal must hold the code that the
        // screen shows.
        assertEquals(409, again.responseCode)
        val code = details.findViewById<TextView>(R.id.tvCouponCode).text.toString()
        assert(again.errorStream.reader().readText().contains(code)) { "the screen shows $code" }
    }

    @Test
    fun theProtocolChosenIsTheOneStarted() {
        host.launch()
        host.await(MainDrawerActivity::class.java)
        // The subscriber flag is set once the main screen is up and before the fasting tab opens.
        Auth.setSubscriber(true)
        host.top()!!.findViewById<View>(R.id.navigation_fasting).performClick()
        host.await(MainDrawerActivity::class.java) { it.findViewById<View>(R.id.btnStartProtocol)?.isShown == true }
            .findViewById<View>(R.id.btnStartProtocol).performClick()
        val chat = host.await(LoginChatActivity::class.java) { StartApp.describe(it).contains("12:12") }
        // The protocols are offered as buttons in the chat, and only the one labelled 12:12 is
        // pressed.
        StartApp.views(chat.window.decorView).filterIsInstance<Button>().single { it.text == "12:12" }.performClick()
        val detail = host.await(ProtocolDetailActivity::class.java) { StartApp.describe(it).contains("Doze horas de jejum") }
        detail.findViewById<View>(R.id.btnChoiceFasting).performClick()
        host.await(MainDrawerActivity::class.java) { it.findViewById<View>(R.id.arcProgress) != null }
        val tracking = host.send("GET", "fasting/trackings/current", "", token).getAsJsonObject("current_tracking")
        // The server's current tracking must carry the chosen title and 720 expected minutes,
        // which is twelve hours.
        assertEquals(listOf("12:12", 720), listOf(tracking.get("title").asString, tracking.get("expected_duration_in_minutes").asInt))
    }

    @Test
    fun theEndOfAFastAndTheLunchAlarmEachKeepTheirOwnNotification() {
        // lunch due now, and a fast ending now, scheduled as the chronometer does
        val now = Calendar.getInstance()
        // Both alarms are set for the current minute: the lunch alarm at this hour and minute, the
        // fast's end at this instant.
        MealAlarm.setAlarm(MealAlarm.Meal.LUNCH.mealCode, true, now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE])
        FastingUtils.setDoneFastingAlarm(now.timeInMillis)
        val alarms = shadowOf(host.app.getSystemService(AlarmManager::class.java))
        for (receiver in listOf(MealAlarm::class.java, FastingAlarm::class.java)) {
            // Each receiver's own alarm is picked by its component class and an id extra of 112.
            // single fails if none or more than one matches.
            alarms.fireAlarm(alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.let { i -> i.component?.className == receiver.name && i.getIntExtra("id", 0) == 112 } })
            host.settle()
        }
        val titles = shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }
        // Two titles mean neither notification replaced the other, and one of them must be the
        // lunch title.
        assertEquals(titles.toString(), 2, titles.size)
        assertTrue(titles.toString(), "Almoço" in titles)
    }
}
