/*
 * End-to-end Robolectric tests of diary jobs through StartApp.Host. Host logs a user in, seeds
 * data on the server with send() as another device would, launches the app, and waits with await()
 * until a screen reaches a given state. The tests cover the diary's energy, exercise and water
 * totals, a restore on a new device, the hourly sync armed at boot, barcode lookup, and nutrient
 * display and editing per portion. Each test logs in before and stops the host after.
 */
package br.com.valsatro.app

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import br.com.valsatro.app.activity.DietPlansActivity
import br.com.valsatro.app.activity.data.BootstrapService
import br.com.valsatro.app.activity.data.RestoreActivity
import br.com.valsatro.app.activity.data.ValsatroDatabase
import br.com.valsatro.app.activity.diary.FoodLogAddActivity
import br.com.valsatro.app.activity.food.FoodAddActivity
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.material.screens.food.NewFoodActivity
import br.com.valsatro.app.material.screens.food.SmallCaptureActivity
import br.com.valsatro.app.model.FoodLog
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.util.SyncReceiver
import br.com.valsatro.app.util.TNUtil
import java.net.ServerSocket
import java.time.LocalDate
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.orman.mapper.Model
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DiaryJobsTest {

    private val host = StartApp.Host()
    /**
     * An ISO yyyy-MM-dd date, the form used in the diary paths below.
     */
    private val today = LocalDate.now().toString()
    private lateinit var token: String

    @Before
    fun logIn() {
        token = host.logIn("ana@example.com", "segredo1")
    }

    @After
    fun stop() = host.stop()

    /** Breakfast as another device saves it. */
    private fun breakfast(vararg foods: String) = host.send("PUT", "diary/$today/meals/0", """{"foods":[${foods.joinToString(",")}]}""", token)

    private fun text(main: MainDrawerActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /**
     * Finds the first EditText at or below view, depth first. A leaf that is not an EditText fails
     * the ViewGroup cast, which runCatching turns into a skip. If no EditText is found,
     * firstNotNullOf throws.
     */
    private fun field(view: View): EditText = view as? EditText
        ?: (0 until (view as ViewGroup).childCount).firstNotNullOf { i -> runCatching { field(view.getChildAt(i)) }.getOrNull() }

    @Test
    fun theDiaryCountsTheWaterExercisesAndFoodsSavedAndNotAFoodRemoved() {
        // Together with the eggs, 248 + 146 = 394 kcal, the diary energy awaited below.
        val rice = """{"food":{"id":507},"measure":{"id":5071},"amount":8}""" // 200 g: 248 kcal
        val eggs = """{"food":{"id":501},"measure":{"id":5011},"amount":2}""" // 100 g: 146 kcal
        breakfast(rice, eggs)
        host.send("POST", "diary/$today", """{"exercises":[{"exercise":{"id":101},"duration":50}]}""", token)
        // a device past its first start, which wipes the exercises and bootstraps them again
        host.launch()
        host.await(MainDrawerActivity::class.java) { BootstrapService.isFinished() }
        host.launch()
        // Waits for both foods to be counted. The exercise burn is 3.5 × 70 × 50 / 60 ≈ 204 kcal.
        val main = host.await(MainDrawerActivity::class.java) { text(it, R.id.diary_energy_value) == "394" }
        // 50 min of walking (3.5 MET) at the 70 kg of a profile with no weighing
        assertEquals("204", text(main, R.id.diary_energy_burned_exercise))

        // The add toggle opens a dialog fragment tagged fragment_edit_name, whose water button
        // opens an AlertDialog with a text field.
        main.findViewById<View>(R.id.btn_add_toggle).performClick()
        host.settle()
        val overlay = main.supportFragmentManager.findFragmentByTag("fragment_edit_name") as DialogFragment
        overlay.dialog!!.findViewById<View>(R.id.btn_add_water).performClick()
        host.settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // An entry of 300 shows as 15%, which means a water goal of 2000 in the same unit.
        field(dialog.window!!.decorView).setText("300")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.await(MainDrawerActivity::class.java) { text(it, R.id.diary_water_value) == "15%" }

        // Breakfast is saved again with only the eggs. After a relaunch the diary counts 146 and
        // leaves out the rice that was removed.
        breakfast(eggs)
        host.launch()
        host.await(MainDrawerActivity::class.java) { text(it, R.id.diary_energy_value) == "146" }
    }

    @Test
    fun aRestoreOnANewDeviceBringsBackTheLoggedFoodsAndWeighings() {
        breakfast("""{"food":{"id":501},"measure":{"id":5011},"amount":2}""")
        host.send("POST", "weights", """{"amount":82.5,"date":"${today}T08:00:00Z"}""", token)
        // what the log-in chat starts once the account is in
        host.start(Intent(host.app, RestoreActivity::class.java))
        // which, the data back, goes on to the diet plans of a user who is no subscriber
        host.await(DietPlansActivity::class.java)
        assertEquals(listOf("Ovo cozido"), Model.fetchAll(FoodLog::class.java).map { it.food.description })
        // The restored weighing becomes the profile's current weight.
        assertEquals(82.5f, Profile.getProfile().getWeight())
    }

    @Test
    fun aBootArmsTheHourlySyncWhichUploadsAFoodLogSavedWhileTheServerWasUnreachable() {
        host.launch()
        // Routes straight to adding food 501 to meal 2 today.
        RouTN.route(host.await(MainDrawerActivity::class.java), "food/" + TNUtil.dateFormatToParam(Date()) + "/meal/2/add/501")
        val add = host.await(FoodLogAddActivity::class.java) { StartApp.describe(it).contains("Ovo cozido") }
        val settings = host.app.getSharedPreferences("locale", Context.MODE_PRIVATE)
        val server = settings.getString("debug_url", null)
        // Points the app at a port that was bound and then released, so the save cannot reach the
        // server and the log stays on the device.
        settings.edit().putString("debug_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api/v1").commit()
        add.findViewById<View>(R.id.btn_add).performClick()
        host.await(MainDrawerActivity::class.java) { add.isFinishing }
        // Puts the real address back before the sync fires.
        settings.edit().putString("debug_url", server).commit()
        fun uploaded() = host.send("GET", "diary/$today/meals/2", "", token).toString().contains("Ovo cozido")
        try {
            // The log is not on the server yet.
            assertFalse(uploaded())
            host.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            host.settle()
            val alarms = shadowOf(host.app.getSystemService(AlarmManager::class.java))
            // Exactly one alarm, repeating hourly, must target SyncReceiver; single() fails
            // otherwise.
            val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == SyncReceiver::class.java.name }
            assertEquals(AlarmManager.INTERVAL_HOUR, alarm.intervalMs)
            alarms.fireAlarm(alarm)
            // Settles up to 50 times until the upload shows.
            repeat(50) { if (!uploaded()) host.settle() }
            assertTrue(uploaded())
        } finally {
            // the app keeps its database open for the whole run: the log would reach the tests after
            ValsatroDatabase.getInstance().writableDatabase.execSQL("DELETE FROM food_log")
        }
    }

    @Test
    fun aScannedCodeThatTheServerKnowsOpensThatFood() {
        host.launch()
        val main = host.await(MainDrawerActivity::class.java)
        RouTN.route(main, "newFood/" + TNUtil.dateFormatToParam(Date()) + "/meal/0")
        val list = host.await(NewFoodActivity::class.java)
        // Picks the scan item from the options menu. The scanner activity itself never runs, and
        // its result is supplied below.
        list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(list).optionsMenu.findItem(R.id.scanCode))
        // the scanner's part: it reads the code and answers
        val scan = shadowOf(host.app as Application).nextStartedActivity
        assertEquals(SmallCaptureActivity::class.java.name, scan.component!!.className)
        // A code the server knows, returned as SCAN_RESULT, opens that food in FoodLogAddActivity.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "7890000005030"))
        host.await(FoodLogAddActivity::class.java) { StartApp.describe(it).contains("Iogurte natural") }
    }

    /** A food of the user's own, as another device saves it: per 100 g, a slice of 30 g. */
    private fun cheese() = host.send("POST", "foods",
        """{"description":"Queijo minas","energy":260,"sodium":346,"calcium":579,"measures":[{"id":9011,"description":"fatia","amount":30}]}""", token).get("id").asInt

    /**
     * Opens the log screen for food id at meal 2 today, waiting until it names the cheese.
     */
    private fun openFood(id: Int): FoodLogAddActivity {
        host.launch()
        RouTN.route(host.await(MainDrawerActivity::class.java), "food/" + TNUtil.dateFormatToParam(Date()) + "/meal/2/add/$id")
        return host.await(FoodLogAddActivity::class.java) { StartApp.describe(it).contains("Queijo minas") }
    }

    @Test
    fun theNutrientTableShowsTheSodiumOfTheSliceAsItShowsItsCalcium() {
        // Per-100 g values scaled to the 30 g slice: calcium 579 × 0.3 = 173.7 mg and sodium 346 ×
        // 0.3 = 103.8 mg, shown with a decimal comma.
        val table = StartApp.describe(openFood(cheese())).lines()
        assertEquals("  173,7 mg", table[table.indexOf("  Cálcio") + 1])
        assertEquals("  103,8 mg", table[table.indexOf("  Sódio") + 1])
    }

    @Test
    fun editingAFoodShowsItsValuesForThePortionShownAndSavingThemUnchangedKeepsThoseOf100Grams() {
        val id = cheese()
        val add = openFood(id)
        // The visible "Editar" view opens FoodAddActivity for the same food.
        StartApp.views(add.window.decorView).single { it.isShown && it.contentDescription == "Editar" }.performClick()
        // At 1 g, 260 kcal per 100 g shows as 2.6. The comma is swapped so the check holds under
        // either decimal separator.
        val edit = host.await(FoodAddActivity::class.java)
        // the screen shows a portion of 1 grama
        assertEquals("2.6", edit.findViewById<EditText>(R.id.food_add_ni0_field).text.toString().replace(',', '.'))
        StartApp.tap(edit, "Salvar")
        host.await(FoodLogAddActivity::class.java) { edit.isFinishing }
        // Saving without changes must store 260 per 100 g back, not the 2.6 shown.
        assertEquals(260f, host.send("GET", "foods/$id", "", token).getAsJsonObject("food").get("energy").asFloat, 0.1f)
    }
}
