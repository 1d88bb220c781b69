/*
 * Plays the meditation and workout screens reached by app links, on a clock that the test moves
 * forward by hand. run advances the main looper in half-second steps and holds each step while the
 * workout player shows its loading bar, so the timer checks count only workout time. The workout
 * tests enter the player through start, then read its labels and countdown and look up analytics
 * events written to the log under the tag Events. Each test runs logged in on its own host.
 */
package br.com.valsatro.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import br.com.quarenex.meditation.ui.MeditationDetailsActivity
import br.com.quarenex.meditation.ui.MeditationStreamingActivity
import br.com.quarenex.meditation.ui.MeditationsDiscoveryActivity
import br.com.quarenex.workout.ui.StreamingActivity
import br.com.quarenex.workout.ui.TrainingDetailsActivity
import br.com.quarenex.workout.ui.TrainingDiscoveryActivity
import br.com.quarenex.workout.ui.WorkoutDetailActivity
import br.com.valsatro.app.StartApp.Companion.describe
import br.com.valsatro.app.StartApp.Companion.tap
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MeditationsWorkoutsJobsTest {

    private val host = StartApp.Host()

    @Before
    fun logIn() {
        host.logIn("ana@example.com", "segredo1")
    }

    @After
    fun stop() = host.stop()

    /**
     * Lets the players run for the seconds of their clock, half a second at a time. The workout player loads its
     * media in real time, so while it shows that it is loading the clock waits (up to 5 s), as a loading takes no
     * time of the workout's.
     */
    private fun run(seconds: Int) = repeat(seconds * 2) {
        // Counts the 20 ms waits of this half-second step. 250 of them cap the loading wait at 5
        // s.
        var waited = 0
        do {
            // The real sleep lets the media, which loads in real time, make progress before the
            // looper is drained.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (host.top()?.findViewById<View>(R.id.progressBarVideoTraining)?.isShown == true && ++waited < 250)
        // Only this line moves the clock, two steps per second, so run(5) is 10 steps of 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * Reads the text of a TextView by id. The cast fails if the id names another kind of view.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the countdown as whole seconds. toInt throws if the label is not a plain number.
     */
    private fun Activity.timer() = text(R.id.textExerciseTimerStreaming).toInt()

    /**
     * isShown is true only if the view and every parent are visible.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).isShown

    /** Starts the workout of the details on screen. */
    private fun start(details: Activity): StreamingActivity {
        tap(details, "Começar")
        // The play button is pressed only once the player shows it, so the countdown starts from
        // the press.
        val player = host.await(StreamingActivity::class.java) { it.shown(R.id.buttonPlayWorkout) }
        player.findViewById<View>(R.id.buttonPlayWorkout).performClick()
        return player
    }

    /** The events of the name handed to analytics, each once however many loggers logged it. */
    private fun reported(name: String) = ShadowLog.getLogsForTag("Events").map { it.msg }.filter { it.startsWith("analytics $name ") }.distinct()

    @Test
    fun aMeditationIsChosenAndPlayed() {
        host.open("valsatro://meditations.discovery")
        tap(host.await(MeditationsDiscoveryActivity::class.java) { describe(it).contains("Sono") }, "Sono")
        tap(host.await(MeditationDetailsActivity::class.java) { describe(it).contains("1 meditação") }, "Relaxamento para dormir")
        val player = host.await(MeditationStreamingActivity::class.java) { describe(it).contains("Relaxamento para dormir") }
        assertTrue(describe(player).contains("Solte cada parte do corpo"))
        val button = player.findViewById<ImageView>(R.id.buttonPlayMeditation)
        // The button starts on the pause icon, so playback begins by itself, and a click swaps it
        // to play.
        assertEquals(R.drawable.ic_pause_cdi, shadowOf(button.drawable).createdFromResId)
        button.performClick()
        assertEquals(R.drawable.ic_play_cdi, shadowOf(button.drawable).createdFromResId)
    }

    @Test
    fun aTrainingsWorkoutCountsItsExercisesAndRestsDownAndReportsItsEnd() {
        host.open("valsatro://trainings.discovery")
        tap(host.await(TrainingDiscoveryActivity::class.java) { describe(it).contains("Caminhada leve") }, "Caminhada leve")
        tap(host.await(TrainingDetailsActivity::class.java) { describe(it).contains("Aquecimento") }, "Aquecimento")
        val details = host.await(WorkoutDetailActivity::class.java) { describe(it).contains("Marcha no lugar · 20 s") }
        val player = start(details)
        run(5)
        assertEquals("Marcha no lugar", player.text(R.id.titleLabelStreaming))
        // After 5 s the first 20 s exercise reads 14 or 15. The range allows for where the
        // half-second steps fall.
        assertTrue(player.timer() in 14..15)
        assertFalse(player.shown(R.id.rootRestLayout))
        // 17 s more makes 22 s: the first exercise is over, a rest is on with the next exercise
        // named, and 7 to 8 s of rest are left.
        run(17)
        assertEquals("Respire", player.text(R.id.titleRestStreaming))
        assertTrue(player.shown(R.id.textNextExerciseStreaming))
        assertEquals("Polichinelo", player.text(R.id.titleLabelStreaming))
        assertTrue(player.timer() in 7..8)
        // 10 s more makes 32 s: the rest is over and the second exercise is 2 s in, reading 17 or
        // 18.
        run(10)
        assertFalse(player.shown(R.id.rootRestLayout))
        assertTrue(player.timer() in 17..18)
        // No finish event has been logged yet while the last exercise is still running.
        assertEquals(emptyList<String>(), reported("finishedWorkout"))
        run(20)
        assertEquals("Treino concluído!", player.text(R.id.titleRestStreaming))
        // 20 s more makes 52 s: the workout is done, and exactly one finish event with its id has
        // been logged.
        assertEquals(listOf("analytics finishedWorkout {id=1}"), reported("finishedWorkout"))
        player.findViewById<View>(R.id.buttonFinishWorkout).performClick()
        // Finishing closes both the player and the details, which leaves the main screen.
        host.await(MainDrawerActivity::class.java) { player.isFinishing && details.isFinishing }
    }

    @Test
    fun pausingStopsTheCountUntilResumed() {
        host.open("valsatro://workouts.detail?id=1")
        val player = start(host.await(WorkoutDetailActivity::class.java) { describe(it).contains("Aquecimento") })
        run(5)
        val left = player.timer()
        player.findViewById<View>(R.id.buttonPauseStreaming).performClick()
        // The pause lasts 30 s on the clock, and the count must not move.
        run(30)
        assertEquals(left, player.timer())
        assertEquals("Treino pausado", player.text(R.id.titleRestStreaming))
        assertTrue(player.shown(R.id.buttonFinishWorkout))
        player.findViewById<View>(R.id.buttonPauseStreaming).performClick()
        run(5)
        assertFalse(player.shown(R.id.rootRestLayout))
        assertEquals("Marcha no lugar", player.text(R.id.titleLabelStreaming))
        // After the resume, 5 s must take about 5 off the count; 4 to 6 allows for step alignment.
        assertTrue(player.timer() in left - 6..left - 4)
    }

    @Test
    fun leavingAWorkoutAsksFirstAndReportsTheQuit() {
        host.open("valsatro://workouts.detail?id=1")
        val player = start(host.await(WorkoutDetailActivity::class.java) { describe(it).contains("Aquecimento") })
        run(3)
        // Back only asks; the player stays open until the dialog's positive button is pressed.
        player.onBackPressed()
        host.settle()
        assertTrue(describe(player).contains("Quer encerrar o treino agora?"))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        host.settle()
        assertTrue(player.isFinishing)
        assertTrue(reported("quitWorkout").single().contains("id=1"))
        // A quit reports quitWorkout once, with id=1, and no finish.
        assertEquals(emptyList<String>(), reported("finishedWorkout"))
    }
}
