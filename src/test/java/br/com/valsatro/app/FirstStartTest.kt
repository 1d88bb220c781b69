/*
 * Drives the app's first start end to end under Robolectric through a StartApp.Host that launches
 * screens, waits on them and talks to the app's server. The long test goes from the terms screen
 * through the chat registration and every wizard step to the diary, checking the order of the
 * steps and the diet goal shown. The next two open single wizard screens on a logged-in profile:
 * one checks that a stored height is kept, the other that both back paths go one step back. The
 * last puts an old profile row in the device database and checks that a log-in on the form leaves
 * no password in it.
 */
package br.com.valsatro.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import br.com.peldatec.politicalagreement.PoliticalAgreementActivity
import br.com.valsatro.app.activity.data.BootstrapService
import br.com.valsatro.app.activity.data.RestoreActivity
import br.com.valsatro.app.activity.data.ValsatroDatabase
import br.com.valsatro.app.activity.login.LoginActivity
import br.com.valsatro.app.activity.login.LoginChatActivity
import br.com.valsatro.app.activity.login.questions.FollowFriendsActivity
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsGoalActivity
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsHeightActivity
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsWeightActivity
import br.com.valsatro.app.activity.login.questions.WizardActivity
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.consts.GeneralGoal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {

    /**
     * JUnit makes one instance of the class per test, so each test gets its own host.
     */
    private val host = StartApp.Host()

    /**
     * Runs after every test, passing or failing, so no screen of one test is left for the next.
     */
    @After
    fun stop() = host.stop()

    /**
     * The text of the top screen as StartApp.describe renders it; the !! fails the test at once if
     * no screen is up.
     */
    private fun chat() = StartApp.describe(host.top()!!)

    @Test
    fun aNewUserAcceptsTheTermsRegistersInTheChatAnswersTheWizardAndLandsOnTheDiaryWithADiet() {
        // someone of the community is in a group, so the wizard has a follow to suggest
        host.post("groups/2718/join", mapOf(), host.register("caio@example.com", "segredo2"))
        // The terms are accepted only after the terms screen hides its loading view, and the chat
        // is awaited by the first question it asks.
        host.launch()
        host.await(PoliticalAgreementActivity::class.java) {
            it.findViewById<View>(br.com.peldatec.politicalagreement.R.id.loadingView).visibility == View.GONE
        }
        host.acceptTerms()
        host.await(LoginChatActivity::class.java) { chat().contains("qual é o seu e-mail?") }

        host.type("bia@example.com")
        host.await(LoginChatActivity::class.java) { chat().contains("Como você se chama?") }
        // The empty answer is sent on purpose: the chat must reply that nothing was written before
        // the name is taken.
        host.type("")
        host.await(LoginChatActivity::class.java) { chat().contains("Você não escreveu nada.") }
        host.type("Bia")
        host.await(LoginChatActivity::class.java) { chat().contains("senha") }
        host.type("segredo1")

        // Answers keyed by view id: EditTexts get the text, and radio buttons are checked, with
        // their null ignored. One map serves every step, because each step fills only the ids it
        // has.
        val answers = mapOf(R.id.radio_general_goal_3 to null, R.id.edit_profile_weight_kg to "64",
            R.id.edit_profile_height_cm to "168", R.id.radio_gender_female to null, R.id.radio_physical_2 to null)
        val steps = mutableListOf<String>()
        // Each round records the class of the step, fills its answers, presses next and waits for
        // another screen. The loop stops at the first screen that is not a WizardActivity.
        var wizard = host.await(WizardActivity::class.java)
        while (true) {
            steps += wizard.javaClass.simpleName
            for ((id, text) in answers) {
                // Most ids are missing on any one step, so a missing view is skipped.
                val view = wizard.findViewById<View>(id) ?: continue
                // Any view that is not an EditText is cast to RadioButton, so every id in the map
                // must name one of the two kinds.
                if (view is EditText) view.setText(text) else (view as RadioButton).isChecked = true
            }
            wizard.findViewById<View>(R.id.button_wizard_next).performClick()
            // The follow step counts as reached only once it lists the account that joined a group
            // at the start, so its suggestion is loaded before the step is recorded and passed.
            val next = host.await(Activity::class.java) { it !== wizard && (it !is FollowFriendsActivity || StartApp.describe(it).contains("caio")) }
            wizard = next as? WizardActivity ?: break
        }
        // There are eight steps in this order, and the diet step is the last WizardActivity before
        // the main screen.
        assertEquals(listOf("ProfileQuestionsGeneralGoalActivity", "ProfileQuestionsWeightActivity", "ProfileQuestionsHeightActivity",
            "ProfileQuestionsGenderActivity", "ProfileQuestionsBirthDateActivity", "ProfileQuestionsPhysicalActivity",
            "FollowFriendsActivity", "ProfileQuestionsGenerateDiet"), steps)

        // The main screen counts as ready once the diary shows its breakfast heading.
        val main = host.await(MainDrawerActivity::class.java) { StartApp.describe(it).contains("Café da manhã") }
        assertEquals("Diário", main.title.toString())
        // The goal is read from the profile that the wizard saved.
        val goal = Profile.getProfile().dietAmount.toInt()
        assertTrue(goal > 0)
        // The check depends on describe putting a value on the line after its label, indented by
        // two spaces. For example, a goal of 1800 must read "Meta (kcal)\n  1800\n".
        assertTrue(StartApp.describe(main).contains("Meta (kcal)\n  $goal\n"))
    }

    @Test
    fun aHeightAlreadyGivenStaysAsItIsWhenTheWizardAsksAgain() {
        host.logIn("ana@example.com", "segredo1")
        // update() writes the height back before the screen opens, so the screen reads 180.
        Profile.getProfile().apply { height = 180 }.update()
        host.start(Intent(host.app, ProfileQuestionsHeightActivity::class.java))
        host.settle()
        // Next is pressed without touching the field, so 180 stays only if the screen starts from
        // the stored value.
        host.top()!!.findViewById<View>(R.id.button_wizard_next).performClick()
        assertEquals(180, Profile.getProfile().height)
    }

    @Test
    fun theWizardGoesBackAStepByItsButtonAndByBack() {
        host.logIn("ana@example.com", "segredo1")
        // A goal is stored first, because the goal step is where the back button must end up.
        Profile.getProfile().apply { generalGoal = GeneralGoal.LoseWeight }.update()
        // The wizardStep extra places the height screen mid-wizard. Previous leads to the weight
        // step, and back from there leads to the goal step.
        host.start(Intent(host.app, ProfileQuestionsHeightActivity::class.java).putExtra("wizardStep", 3))
        host.settle()
        host.top()!!.findViewById<View>(R.id.button_wizard_previous).performClick()
        host.await(ProfileQuestionsWeightActivity::class.java).onBackPressed()
        host.await(ProfileQuestionsGoalActivity::class.java)
    }

    @Test
    fun aLogInOnTheFormKeepsNoCopyOfThePasswordOnTheDevice() {
        // The account is registered on the server and its id is read, so the device row below
        // points to the same account.
        val id = host.send("GET", "users/me", "", host.register("ana@example.com", "segredo1")).get("id").asInt
        // the account's row in the device's profile table, as an older version left it, logged out
        val db = ValsatroDatabase.getInstance().writableDatabase
        // Only id and email are filled, which is how a logged-out profile was left on the device.
        db.execSQL("INSERT INTO profile (id, email) VALUES ($id, 'ana@example.com')")
        try {
            BootstrapService.startService()
            host.start(Intent(host.app, LoginActivity::class.java))
            val form = host.top()!!
            form.findViewById<EditText>(R.id.edit_profile_email).setText("ana@example.com")
            // The forgot-password button showing is taken as the sign that the form has checked
            // the e-mail and waits for a password.
            host.await(LoginActivity::class.java) { it.findViewById<View>(R.id.button_forgot_password).isShown }
            form.findViewById<EditText>(R.id.edit_profile_password).setText("segredo1")
            form.findViewById<View>(R.id.button_enter).performClick()
            // Reaching the restore screen means the log-in went through.
            host.await(RestoreActivity::class.java)
            val rows = db.rawQuery("SELECT * FROM profile", null)
            // Every cell of every row is flattened into one list of strings. getString turns
            // numbers into text, so the check covers every column.
            val cells = generateSequence { if (rows.moveToNext()) (0 until rows.columnCount).map { rows.getString(it) } else null }.flatten().toList()
            // The message lists the cells, so a failure shows what the table held.
            assertFalse("the profile table holds the password: $cells", cells.contains("segredo1"))
        } finally {
            // the app keeps its database open for the whole run: the row would reach the tests after
            db.execSQL("DELETE FROM profile")
        }
    }
}
