package br.com.valsatro.app

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import br.com.quarenex.chat.ChatActivity
import br.com.quarenex.eating.ui.day.DayMealsActivity
import br.com.quarenex.eating.ui.menu.ShoppingListActivity
import br.com.quarenex.utility.ui.UtilityActivity
import br.com.valsatro.app.activity.data.ValsatroDatabase
import br.com.valsatro.app.StartApp.Companion.describe
import br.com.valsatro.app.StartApp.Companion.find
import br.com.valsatro.app.StartApp.Companion.tap
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import java.net.URLEncoder
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EatingUtilityChatJobsTest {

    private val host = StartApp.Host()
    private lateinit var token: String

    @Before
    fun logIn() {
        token = host.logIn("ana@example.com", "segredo1")
        forgetFoodLogs()
    }

    @After
    fun stop() {
        forgetFoodLogs()
        host.stop()
    }

    /**
     * The device's food logs: the app keeps its database open for the whole run, so those of a test before would be
     * synced to this test's server, and those synced down here would reach the tests after.
     */
    private fun forgetFoodLogs() = ValsatroDatabase.getInstance().writableDatabase.execSQL("DELETE FROM food_log")

    /** A food eaten today at lunch, as the diary syncs it up; its log's id. */
    private fun eat(food: Int, measure: Int) = host.send(
        "POST", "food_logs",
        """{"food_id":$food,"measure_id":$measure,"amount":2,"meal":2,"date":"${LocalDate.now()} 12:30:00"}""", token
    ).get("id").asInt

    /**
     * The latest dialog is cast to MaterialDialog, so a test fails here if another kind is
     * showing.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun aMealOfTheDayOpensFromTheAddMealSheetAndLosesAFood() {
        // Two lunch foods; only the egg's log id is kept, to watch for its deletion.
        val egg = eat(501, 5011)
        eat(502, 5021)
        host.open("valsatro://eating.day")
        val day = host.await(DayMealsActivity::class.java) { describe(it).contains("Almoço") }
        assertTrue(describe(day).contains("Energia"))
        day.findViewById<View>(R.id.buttonAddMeal).performClick()
        // Tapping Almoço in the add-meal sheet opens that meal in the main drawer screen.
        tap(dialog().window!!.decorView, "Almoço")
        val meal = host.await(MainDrawerActivity::class.java) { describe(it).contains("Ovo cozido") }
        assertTrue(describe(meal).contains("Pão integral"))
        // The egg's row index picks the remove button at the same index.
        val eggRow = find(meal, R.id.textTitleFoodMeal).indexOfFirst { (it as TextView).text == "Ovo cozido" }
        find(meal, R.id.buttonRemoveFoodMeal)[eggRow].performClick()
        // Settles up to 50 times until the server no longer holds the egg's log.
        repeat(50) { if (host.server.stored("ana@example.com", "food_logs").any { it.get("id").asInt == egg }) host.settle() }
        assertEquals(listOf(502), host.server.stored("ana@example.com", "food_logs").map { it.get("food_id").asInt })
        host.settle()
        assertFalse(describe(meal).contains("Ovo cozido"))
    }

    @Test
    fun withADietTheDayShowsItsGoalsInsteadOfTheSummary() {
        // Sets a 2000 kcal valsatro diet on the server.
        host.send("PUT", "users/me/diet_amount", """{"diet":"valsatro","diet_recommendation":2000}""", token)
        eat(501, 5011)
        host.open("valsatro://eating.day")
        val day = host.await(DayMealsActivity::class.java) { describe(it).contains("Almoço") }
        assertTrue(day.findViewById<View>(R.id.cardMealsRecommendations).isShown)
        assertFalse(day.findViewById<View>(R.id.cardViewHeaderEat).isShown)
        // One egg serving of 146 kcal against the 2000 goal.
        assertEquals("146 de 2000 kcal", day.findViewById<TextView>(R.id.labelMainNutri).text.toString())
    }

    @Test
    fun aTickOnTheShoppingListIsThereWhenItOpensAgain() {
        host.open("valsatro://eating.shopping_list")
        val list = host.await(ShoppingListActivity::class.java) { describe(it).contains("Lista de compras da semana") }
        val boxes = find(list, R.id.checkboxFoodItemShopping)
        assertTrue(boxes.size > 1)
        // Ticks the second item.
        boxes[1].performClick()
        list.finish()
        host.open("valsatro://eating.shopping_list")
        // The it !== list check makes sure the new screen is read and not the finished one.
        val again = host.await(ShoppingListActivity::class.java) { it !== list && describe(it).contains("Lista de compras da semana") }
        assertEquals(listOf(false, true), find(again, R.id.checkboxFoodItemShopping).take(2).map { (it as CheckBox).isChecked })
    }

    @Test
    fun aTickOfAnEarlierWeekIsNotKept() {
        // Eight days ago in milliseconds, so older than a week.
        val lastWeek = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000
        // Stored as item id mapped to the time of the tick.
        host.app.getSharedPreferences("shopping", Context.MODE_PRIVATE).edit()
            .putString("shopping", """{"items":{"501":$lastWeek}}""").commit()
        host.open("valsatro://eating.shopping_list")
        val list = host.await(ShoppingListActivity::class.java) { describe(it).contains("Ovo cozido") }
        assertTrue(find(list, R.id.checkboxFoodItemShopping).none { (it as CheckBox).isChecked })
    }

    /**
     * Opens the utility route with dialogConfirm, a title, a text, the url the answer is posted
     * to, and the nextRoute taken after confirming. The last two are URL-encoded because they
     * carry their own paths and queries.
     */
    private fun confirm(next: String) {
        host.open(
            "valsatro://utility?dialogConfirm=&title=Cardápio&text=Gostou%20do%20cardápio%3F&url=" +
                URLEncoder.encode("/dialogs.answer?key=menu_liked", "UTF-8") + "&nextRoute=" + URLEncoder.encode(next, "UTF-8")
        )
        host.await(UtilityActivity::class.java) { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun aConfirmDialogPostsTheAnswerToItsUrlThenOpensTheNextRoute() {
        confirm("valsatro://eating.shopping_list")
        // The positive button posts true under menu_liked and opens the next route.
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        host.await(ShoppingListActivity::class.java)
        assertEquals(true, host.server.answer("ana@example.com", "menu_liked")?.asBoolean)
    }

    @Test
    fun aConfirmDialogCancelledPostsNothingAndGoesNowhere() {
        confirm("valsatro://eating.shopping_list")
        val utility = host.top()!!
        // Cancelling closes the utility screen without posting or routing.
        dialog().cancel()
        host.settle()
        assertTrue(utility.isFinishing)
        assertFalse(host.top() is ShoppingListActivity)
        assertNull(host.server.answer("ana@example.com", "menu_liked"))
    }

    /**
     * Types the text into the message field and sends it.
     */
    private fun answer(chat: ChatActivity, text: String) {
        chat.findViewById<TextView>(R.id.edtMessage).text = text
        chat.findViewById<View>(R.id.buttonSendMessage).performClick()
    }

    @Test
    fun aCallWithASpecialistIsAskedForInTheChatFromSeeMore() {
        host.launch()
        host.await(MainDrawerActivity::class.java).findViewById<View>(R.id.navigation_more).performClick()
        val more = host.await(MainDrawerActivity::class.java) { it.findViewById<View>(R.id.menu_call) != null }
        tap(more, "Chamada com especialista")
        val chat = host.await(ChatActivity::class.java) { describe(it).contains("Qual é o seu celular com DDD?") }
        // The mobile number comes back formatted as (11) 91234-5678.
        answer(chat, "11912345678")
        host.await(ChatActivity::class.java) { describe(it).contains("Em que dia prefere a chamada?") }
        assertTrue(describe(chat).contains("(11) 91234-5678"))
        // Tomorrow as day, month and year digits, with day and month zero-padded.
        answer(chat, LocalDate.now().plusDays(1).let { "%02d%02d%d".format(it.dayOfMonth, it.monthValue, it.year) })
        host.await(ChatActivity::class.java) { describe(it).contains("Qual o assunto da chamada?") }
        // A blank subject is refused with a notice, and no call is stored.
        answer(chat, " ")
        host.settle()
        assertTrue(describe(chat).contains("Você não escreveu nada"))
        assertNull(host.server.call("ana@example.com"))
        // A real subject completes the chat, and the call is stored with the formatted mobile
        // number and the subject.
        answer(chat, "ajustar minha dieta")
        host.await(ChatActivity::class.java) { describe(it).contains("Pronto!") }
        assertEquals("(11) 91234-5678", host.server.call("ana@example.com")?.get("mobile")?.asString)
        assertEquals("ajustar minha dieta", host.server.call("ana@example.com")?.get("subject")?.asString)
    }
}
