/*
 * Plays a guided workout as timed exercise videos with optional rests between them, optional
 * background music and a beep in each countdown's last three seconds. The workout comes from
 * launch extras or WorkoutDetailsViewModel; loadWorkout splits its items into workoutItemList and
 * restList, preparePlayer queues one HLS source per exercise URL, and the play button starts
 * playWorkout(0). handleItem, handleItemRest, finishRest, handleItemExercise and
 * finishCurrentWorkout then hand control to each other through CountDownTimer callbacks, with the
 * player's window index naming the current exercise. Pause, buffering and errors cancel the active
 * countdown and later restart it from the saved remaining millis; lastWorkoutFinished silences the
 * countdown callbacks at the end.
 */
package br.com.quarenex.workout.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.extensions.FlavorSDK
import br.com.quarenex.app_components.extensions.SafeMaterialDialog
import br.com.quarenex.app_components.extensions.delimit
import br.com.quarenex.app_components.extensions.doOnce
import br.com.quarenex.app_components.extensions.enterToFullScreenMode
import br.com.quarenex.app_components.extensions.handleError
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.safeActivityContext
import br.com.quarenex.app_components.extensions.showDefault
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.events.Events
import br.com.quarenex.router.Router
import br.com.quarenex.workout.R
import br.com.quarenex.workout.di.TrainingInjector
import br.com.quarenex.workout.utils.Stopwatch
import br.com.quarenex.workout.view_model.ViewModelFactoryTraining
import br.com.quarenex.workout.view_model.WorkoutDetailsViewModel
import br.com.quarenex.workoutdata.model.WorkoutItem
import br.com.quarenex.workoutdata.model.WorkoutResult
import com.afollestad.materialdialogs.callbacks.onCancel
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import kotlinx.android.synthetic.main.activity_streaming.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import timber.log.Timber

/**
 * Any volume at or below zero counts as muted; the mute button uses this check to toggle the music
 * between volume 0 and 1.
 */
private fun SimpleExoPlayer.isMuted() = volume <= 0f

class StreamingActivity : BaseCdiActivity() {

    // Contants
    private val FIXED_TIMESTEP: Long = 100

    // Tracking
    private val STARTED_WORKOUT = "startedWorkout"
    private val QUIT_WORKOUT = "quitWorkout"
    private val FINISHED_WORKOUT = "finishedWorkout"
    private val FINISHED_WORKOUT_WITH_ERROR = "finishedWorkoutWithError"
    private val VIDEO_TRAINING_TAG = "videoTrainingTag"

    // Variables
    private val sendFinish = AtomicBoolean(false)
    private val timer = Timer()
    /**
     * Set when playBeep fires and cleared only by a tick above 3000 ms, so the beep starts once
     * per countdown's final three seconds instead of on every 100 ms tick.
     */
    private val beepLock = AtomicBoolean(false)
    /**
     * Set on STATE_BUFFERING and consumed with getAndSet(false) on STATE_READY, so only a ready
     * state that follows buffering restarts the exercise countdown.
     */
    private val buffering = AtomicBoolean(false)
    /**
     * Once true, handleItemExercise, handleItemRest and every countdown callback do nothing and
     * handleItem goes to the finish screen; set by finishCurrentWorkout for the last exercise and
     * by finishOnError.
     */
    private val lastWorkoutFinished = AtomicBoolean(false)
    /**
     * Parallel to workoutItemList: entry k is the rest item that directly precedes exercise k in
     * the workout, or null when there is none.
     */
    private val restList = mutableListOf<WorkoutItem?>()
    /**
     * Exercises only, in workout order; its indices are the ones getCurrentIndex, restList and
     * progressItemList use.
     */
    private val workoutItemList = mutableListOf<WorkoutItem>()
    /**
     * One progress segment per exercise, at the same index as workoutItemList.
     */
    private val progressItemList = mutableListOf<ItemProgressViewHolder>()
    /**
     * Runs during exercises and is paused during rests, buffering, pauses and errors; its total
     * elapsed seconds go into the quit and error events.
     */
    internal val stopwatch = Stopwatch()

    // Data
    private lateinit var dataSourceFactory: DefaultHttpDataSource.Factory

    // ExoPlayer
    private var beep: SimpleExoPlayer? = null
    /**
     * Background audio player, created only when the workout has an audioUrl.
     */
    private var music: SimpleExoPlayer? = null
    /**
     * Video player for the exercises; repeatWorkout replaces it, and playWorkout then registers
     * the listener on the new instance.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Attached as transfer listener to the HTTP data source factory in preparePlayer.
     */
    private lateinit var bandwidthMeter: DefaultBandwidthMeter

    // Timer
    private var exerciseCountDownTimer: CountDownTimer? = null
    private var restCountDownTimer: CountDownTimer? = null

    // Time
    private var totalWorkoutsTime = 1

    // Flow
    private var inRest = false
    /**
     * Remaining time of the current exercise as of its last tick; a positive value lets a paused
     * or buffered exercise resume where it stopped, while zero means the next start uses the full
     * duration.
     */
    private var millisUntilExerciseFinish: Long = 0
    /**
     * Remaining time of the current rest as of its last tick, reused the same way when a paused
     * rest resumes.
     */
    private var millisUntilRestFinish: Long = 0

    // Data
    private var workout: WorkoutResult? = null

    // Coroutine
    private var connectionWarningJob: Job? = null

    // ViewModel & DI
    lateinit var viewModel: WorkoutDetailsViewModel
    /**
     * Filled by TrainingInjector.component in onCreate, which must happen before vmFactory creates
     * the view model.
     */
    @Inject
    lateinit var vmFactory: ViewModelFactoryTraining

    /**
     * Cancelling and nulling go together because the pause button reads a null timer as the paused
     * state.
     */
    private fun cancelExerciseCountdownTimer() {
        exerciseCountDownTimer?.cancel()
        exerciseCountDownTimer = null
    }

    private fun cancelRestCountdownTimer() {
        restCountDownTimer?.cancel()
        restCountDownTimer = null
    }

    /**
     * Adds one HLS child source per workout item that has a mediaUrl, in list order; an item
     * without a URL adds no window.
     */
    private fun createConcatenatingMediaSource(workouts: List<WorkoutItem>): ConcatenatingMediaSource {
        val concatenatingMediaSource = ConcatenatingMediaSource()
        workouts.forEach { workoutItem ->
            workoutItem.mediaUrl?.let {
                concatenatingMediaSource.addMediaSource(createMediaSource(it))
            }
        }
        return concatenatingMediaSource
    }

    /**
     * Reads dataSourceFactory, so preparePlayer must assign it before the playlist is built.
     */
    private fun createMediaSource(url: String): MediaSource {
        val hlsMediaSourceFactory = HlsMediaSource.Factory(DefaultHlsDataSourceFactory(dataSourceFactory))
        return hlsMediaSourceFactory.createMediaSource(MediaItem.fromUri(url))
    }

    /**
     * Stops playback, rewinds and releases the given player; the field that referenced it is left
     * unchanged.
     */
    private fun destroy(player: ExoPlayer?) {
        player?.apply {
            playWhenReady = false
            stop()
            seekTo(0)
            release()
        }
    }

    /**
     * Called from the exercise countdown's onFinish: it marks the segment complete, moves the
     * player to the next window and hands index + 1 to handleItem. With 3 exercises and index 2, 3
     * > 2 sets lastWorkoutFinished, so handleItem(3) takes the finish branch before restList is
     * read.
     */
    private fun finishCurrentWorkout(index: Int) {
        safeActivityContext {
            runOnUiThread {
                // Flag last workout that will be finished
                lastWorkoutFinished.set(index + 1 > workoutItemList.size - 1)

                printTimber("===> EXERCISE FINISH ==> $index ==> ${index + 1}", "NEWFLOW")
                progressItemList.getOrNull(index)?.setCompleted()
                // Zeroed so that a later resume starts the next exercise at its full length.
                millisUntilExerciseFinish = 0

                player?.apply {
                    playWhenReady = false
                    // The seek happens before handleItem, so getCurrentIndex, which the labels and
                    // progress bars use, already names the next exercise.
                    seekTo((index + 1).delimit(max = workoutItemList.size - 1), 0)
                }

                // Runs on the UI thread, so the rest or exercise it starts can touch views
                // directly.
                handleItem(index + 1)
            }
        }
    }

    /**
     * Ends the workout after a playback error the user chose not to retry: the flag stops pending
     * countdowns, the error event shares the sendFinish doOnce guard with onTrainingEnded's finish
     * event, and the finish screen is shown.
     */
    internal fun finishOnError() {
        lastWorkoutFinished.set(true)

        // Tracking
        sendFinish.doOnce {
            Timber.tag("eventsWkt").d("FINISH ERROR -> ${getId()}")
            Events.send(
                FINISHED_WORKOUT_WITH_ERROR,
                hashMapOf(
                    "id" to getId(),
                    "duration" to stopwatch.getTotalElapsedTimeInSeconds().toString()
                )
            )
        }

        showFinishTrainingScreen()
    }

    /**
     * Runs when a rest countdown ends: it stops the beep, hides the rest overlay, restores the
     * info bar and starts exercise index at full length.
     */
    private fun finishRest(index: Int) {
        safeActivityContext {
            runOnUiThread {
                inRest = false
                beep?.playWhenReady = false

                rootRestLayout.visibility = View.GONE
                layoutStreamingInfos.visibility = View.VISIBLE

                cancelRestCountdownTimer()
                handleItemExercise(index, null)
            }
        }
    }

    /**
     * Releases the players and timers before routing away; the VITAT flavor routes only to
     * event.enroll, other flavors to event.enroll and then main, and the activity then finishes.
     */
    internal fun finishTraining() {
        releaseComponents()
        when (FlavorSDK.flavor) {
            FlavorSDK.VITAT -> {
                Router.route(this, "event.enroll")
            }
            else -> {
                Router.route(this, "event.enroll")
                Router.route(this, "main")
            }
        }

        finish()
    }

    /**
     * The current exercise is the player's window index passed through delimit with 0 and the last
     * exercise index; it is 0 when there is no player.
     */
    internal fun getCurrentIndex(): Int {
        return (player?.currentWindowIndex ?: 0).delimit(0, workoutItemList.size - 1)
    }

    /**
     * Prefers the id query parameter, then the loaded workout's id, and otherwise the literal
     * error.
     */
    internal fun getId() = queryParameters["id"] as? String ?: workout?.id ?: "error"

    private fun getNextIndex(): Int {
        return (getCurrentIndex() + 1).delimit(0)
    }

    private fun getPreviousIndex(): Int {
        return (getCurrentIndex() - 1).delimit(0)
    }

    /**
     * refresh is false on first load and true when the error dialog retries; results go to
     * observeWorkout.
     */
    private fun getWorkout(refresh: Boolean) {
        viewModel.getWorkoutDetails(queryParameters, refresh).observe(this@StreamingActivity, observeWorkout())
    }

    /**
     * Picks what item index becomes: the finish screen when lastWorkoutFinished is set, a rest
     * when restList[index] is a rest item, otherwise the exercise. For items [A, Rest R, B],
     * handleItem(1) finds R and rests before B starts.
     */
    private fun handleItem(index: Int) {
        val isLastWorkout = lastWorkoutFinished.get()
        when {
            isLastWorkout -> {
                cancelRestCountdownTimer()
                cancelExerciseCountdownTimer()
                printTimber("handle FINISH $index/${workoutItemList.size - 1}", "NEWFLOW")
                onTrainingEnded()
            }
            else -> {
                // restList has one entry per exercise, so index must be below workoutItemList.size
                // here; finishCurrentWorkout sets the flag for the only call that passes the end.
                val rest = restList[index]
                printTimber("handle item $index/${workoutItemList.size - 1}", "NEWFLOW")
                if (rest != null && rest.isRest) {
                    handleItemRest(index, null)
                } else {
                    handleItemExercise(index, null)
                }
            }
        }
    }

    /**
     * Starts or resumes exercise index. overMillis is the remaining time to count down; null means
     * the item's duration in seconds (1 when missing) times 1000. The percent is always measured
     * against the full duration, so a resumed countdown continues the bar where it stopped.
     */
    private fun handleItemExercise(index: Int, overMillis: Long?) {
        if (!lastWorkoutFinished.get()) {
            stopwatch.resume()
            val duration = (workoutItemList[index].duration?.toLong() ?: 1) * 1000
            printTimber("===> EXERCISE [$index] => duration $duration", "NEWFLOW")

            updateLabelsUI()

            // The previous countdown is cancelled first so the replaced timer does not keep
            // ticking alongside the new one.
            exerciseCountDownTimer?.cancel()
            exerciseCountDownTimer = object : CountDownTimer(overMillis ?: duration, FIXED_TIMESTEP) {
                override fun onFinish() {
                    if (!lastWorkoutFinished.get()) {
                        finishCurrentWorkout(index)
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    if (!lastWorkoutFinished.get()) {
                        millisUntilExerciseFinish = millisUntilFinished
                        val sec = (millisUntilFinished / 1000).toInt()
                        // For a 30 s exercise with 12000 ms left: sec = 12 and percent = 100 -
                        // 1200000 / 30000 = 60.
                        val percent = 100 - ((100 * millisUntilFinished) / duration).toInt()

                        updateTimerUI(sec, percent)

                        printTimber("sec=$sec percent=$percent", "EXERCISEFLOW")
                        // Beeps once inside the last 3 s; any tick above that clears beepLock for
                        // the next countdown.
                        if (millisUntilFinished in 1..3000) {
                            playBeep()
                        } else {
                            beepLock.set(false)
                        }
                    }
                }
            }.start()
            // The video plays only while an exercise countdown runs; rests, pauses and errors set
            // playWhenReady to false.
            player?.playWhenReady = true
        }
    }

    /**
     * Shows the rest that precedes exercise index, counting down overMillis or the rest's duration
     * in seconds (1 when missing) times 1000. The stopwatch stays paused for the whole rest.
     */
    private fun handleItemRest(index: Int, overMillis: Long?) {
        if (!lastWorkoutFinished.get()) {
            inRest = true
            stopwatch.pause()
            val rest = restList[index]
            val duration = overMillis ?: (rest?.duration?.toLong() ?: 1) * 1000
            val restTitle = rest?.title
            updateLabelsUI()
            printTimber("===> REST [title=$restTitle sec=$duration]", "NEWFLOW")

            player?.playWhenReady = false
            // The video pauses at 1 ms of the current window, which finishCurrentWorkout has
            // already moved to the coming exercise.
            player?.seekTo(1)

            showProgressLoading(false)
            // Shows the pause icon because the rest itself is running, even though the video is
            // paused.
            updatePlayPauseButton(true)

            rootRestLayout.visibility = View.VISIBLE

            titleRestStreaming.text = restTitle ?: resources.getString(R.string.rest)
            // The finish button is hidden and its listener dropped because showPause and the
            // finish screen reuse this overlay and set their own.
            buttonFinishWorkout.visibility = View.GONE
            buttonFinishWorkout.setOnClickListener(null)
            // Names the coming exercise, since the player already points at its window.
            titleLabelStreaming.text = workoutItemList.getOrNull(getCurrentIndex())?.title ?: ""

            restCountDownTimer?.cancel()
            restCountDownTimer = object : CountDownTimer(duration, FIXED_TIMESTEP) {
                override fun onFinish() {
                    if (!lastWorkoutFinished.get()) {
                        // Zeroed so that a resume does not restart a rest that has already ended.
                        millisUntilRestFinish = 0

                        finishRest(index)
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    if (!lastWorkoutFinished.get()) {
                        printTimber("sec = $millisUntilFinished", "RESTFLOW")
                        millisUntilRestFinish = millisUntilFinished

                        // Whole seconds, truncated: 2999 ms shows 2.
                        textExerciseTimerStreaming.text = (millisUntilFinished / 1000).toString()
                        if (millisUntilFinished in 1..3000) {
                            playBeep()
                        } else {
                            beepLock.set(false)
                        }
                    }
                }
            }.start()
        }
    }

    /**
     * Hides the loader and keeps the result so getId and loadWorkout can read it.
     */
    private fun handleWorkoutSuccess(workoutResult: WorkoutResult) {
        showLoading(false)
        workout = workoutResult
        loadWorkout()
    }

    /**
     * A workout passed as a Serializable extra is used directly; a missing extra, or any exception
     * while reading or casting it, falls back to fetching through the view model.
     */
    private fun initByIntent() {
        val intent = intent?.extras
        when {
            intent != null && intent.containsKey(PARAM_WORKOUT) -> {
                try {
                    printTimber("vai começar com EXTRAS => 1", "NEWFLOW")
                    workout = intent?.getSerializable(PARAM_WORKOUT) as WorkoutResult
                    loadWorkout()
                } catch (e: Exception) {
                    printTimber("vai começar por API pq falhas => 1", "NEWFLOW")
                    getWorkout(false)
                }
            }
            else -> {
                printTimber("vai começar por API => 1", "NEWFLOW")
                getWorkout(false)
            }
        }
    }

    /**
     * Appends to the exercise, rest and progress lists without clearing them, and sets the
     * orientation from workout.horizontal before building the players.
     */
    private fun loadWorkout() {
        printTimber("load WKT => 2", "NEWFLOW")
        configurationChanged.set(true)

        requestedOrientation = if (workout?.horizontal == true) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // For items [A, Rest R, B, C], workoutItemList becomes [A, B, C] and restList [null, R,
        // null]; for the first item i is 0, which is that exercise itself, so it gets null.
        workout?.items?.let { items ->
            items.forEachIndexed { index, workoutItem ->
                if (!workoutItem.isRest) {
                    workoutItemList.add(workoutItem)
                    progressItemList.add(ItemProgressViewHolder(this@StreamingActivity).addTo(containerItemsCountStreaming))
                    totalWorkoutsTime += workoutItem.duration ?: 0
                    // Rest item right before this exercise, if any
                    val i = if (index - 1 < 0) 0 else index - 1
                    if (items[i].isRest) {
                        restList.add(items[i])
                    } else {
                        restList.add(null)
                    }
                }
            }
        }
        // Runs after the lists are filled because the video playlist is built from
        // workoutItemList.
        preparePlayer()
        workout?.audioUrl?.let {
            music = prepareMusicStreaming(this, it, true)
        }
        buttonMuteStreaming.visible(!workout?.audioUrl.isNullOrEmpty())
        findViewById<Button>(R.id.exo_pause).visibility = View.GONE
        // The warning layout stays up until playWorkout hides it.
        rootWarningLayout.visibility = View.VISIBLE
        stopwatch.start()
        printTimber("load WKT => 2.5", "NEWFLOW")
    }

    /**
     * LOADING shows the loader and SUCCESS with data loads the workout; SUCCESS without data is
     * handled like ERROR, whose dialog either retries with refresh true or releases the players
     * and finishes.
     */
    private fun observeWorkout(): Observer<CdiResource<WorkoutResult>> {
        return Observer { cdiResource ->
            when (cdiResource.status) {
                Status.LOADING -> showLoading(true)
                Status.SUCCESS -> {
                    cdiResource.data?.let(this@StreamingActivity::handleWorkoutSuccess)
                        ?: handleError(cdiResource.getErrorMessage(this@StreamingActivity), false, { getWorkout(true) }, {
                            releaseComponents()
                            finish()
                        })
                }
                Status.ERROR -> handleError(cdiResource.getErrorMessage(this@StreamingActivity), false, { getWorkout(true) }, {
                    releaseComponents()
                    finish()
                })
                else -> {
                }
            }
        }
    }

    /**
     * Normal end: the finish event goes through sendFinish.doOnce, the same guard finishOnError
     * uses, then the current segment is marked complete and the finish screen shown.
     */
    private fun onTrainingEnded() {
        // Tracking
        sendFinish.doOnce {
            Timber.tag("eventsWkt").d("FINISH -> ${getId()}")
            Events.send(FINISHED_WORKOUT, hashMapOf("id" to getId()))
        }

        progressItemList.getOrNull(getCurrentIndex())?.setCompleted()
        showFinishTrainingScreen()
    }

    private fun printTimber(msg: String, tag: String = "NEWFLOW") {
        Timber.tag(tag).d(msg)
    }

    /**
     * Rewinds the beep so every trigger plays from its start; the lock lets only the first call
     * through until a tick above 3 s clears it.
     */
    private fun playBeep() {
        if (!beepLock.getAndSet(true)) {
            beep?.seekTo(0)
            beep?.playWhenReady = true
        }
    }

    /**
     * Hides the warning, registers the playback listener on the current player, starts item
     * startIndex and then the music.
     */
    private fun playWorkout(startIndex: Int) {
        printTimber("playWorkout  => 4", "NEWFLOW")
        enterToFullScreenMode()
        rootWarningLayout.visibility = View.GONE
        player?.addListener(object : Player.Listener {
            override fun onLoadingChanged(isLoading: Boolean) {
                // Nothing
            }

            override fun onPositionDiscontinuity(reason: Int) {
                // Nothing
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
                // Nothing
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                // Nothing
            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                // Nothing
            }

            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                // Nothing
            }

            // A playback error freezes the stopwatch, the video and both countdowns. Retry
            // rebuilds the player at the current index through repeatWorkout; cancel ends the
            // workout through finishOnError.
            override fun onPlayerError(error: PlaybackException) {
                stopwatch.pause()
                player?.playWhenReady = false
                cancelExerciseCountdownTimer()
                cancelRestCountdownTimer()

                handleErrorMessage(resources.getString(R.string.login_chat_unfortunately), false, {
                    enterToFullScreenMode()
                    repeatWorkout(getCurrentIndex())
                }, {
                    enterToFullScreenMode()
                    finishOnError()
                })
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    // The player does not have any media to play.
                    Player.STATE_IDLE -> {
                        // Nothing
                    }
                    // The player is not able to immediately play from its current position. This means we're buffering.
                    Player.STATE_BUFFERING -> {
                        // Buffering freezes the exercise countdown while millisUntilExerciseFinish
                        // keeps its remaining time.
                        buffering.set(true)
                        showProgressLoading(true)
                        stopwatch.pause()
                        updateTimersInBuffer(true)
                    }
                    // The player is able to immediately play from its current position. The player will be playing if
                    // getPlayWhenReady() is true, and paused otherwise.
                    Player.STATE_READY -> {
                        showProgressLoading(false)
                        // During a rest the button keeps the pause icon that handleItemRest set,
                        // even though the video is paused.
                        if (!inRest) {
                            updatePlayPauseButton(playWhenReady)
                        }
                        if (playWhenReady) {
                            stopwatch.resume()
                        } else {
                            stopwatch.pause()
                        }
                        // Only a ready state that ends buffering restarts the countdown from the
                        // remaining millis.
                        if (buffering.getAndSet(false)) {
                            updateTimersInBuffer(false)
                        }
                    }
                    // The player has finished playing the media.
                    Player.STATE_ENDED -> {
                        // Nothing
                    }
                }
            }
        })

        startTrainingRoutine(startIndex)
        music?.playWhenReady = true
        printTimber("playWorkout  => 4.5", "NEWFLOW")
    }

    /**
     * Builds a separate progressive, not HLS, player for the workout's audio URL and prepares it
     * right away; repeat true loops the whole source.
     */
    private fun prepareMusicStreaming(context: Context, url: String, repeat: Boolean): SimpleExoPlayer {
        // 1. Create a default RenderersFactory
        val renderersFactory = DefaultRenderersFactory(applicationContext)

        // 2. Create a default TrackSelector
        val trackSelector = DefaultTrackSelector(this)

        // 3. Create a default LoadControl
        val loadControl = DefaultLoadControl()

        // 4. Create the ExoPlayer
        val newPlayer = SimpleExoPlayer.Builder(this, renderersFactory)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .build()

        // Set Repeat Mode
        newPlayer.repeatMode = when (repeat) {
            true -> Player.REPEAT_MODE_ALL
            false -> Player.REPEAT_MODE_ONE
        }

        // Create the data source factory
        val userAgent = "ExoplayerDemo"
        val dataSourceFactory = DefaultDataSourceFactory(applicationContext, userAgent)

        // Create the MediaSource
        val streamingMediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)))

        // Prepare the player with the source.
        newPlayer.setMediaSource(streamingMediaSource)
        newPlayer.prepare()
        return newPlayer
    }

    /**
     * Creates the video player and its HTTP data source, binds it to the view with the controller
     * hidden, and queues every exercise video paused. REPEAT_MODE_ONE loops the current video for
     * as long as its countdown runs, since moving to the next window is left to
     * finishCurrentWorkout's seek.
     */
    private fun preparePlayer() {
        printTimber("preparePlayer => 3", "NEWFLOW")
        // 1. Create a default TrackSelector
        bandwidthMeter = DefaultBandwidthMeter.Builder(this).build()
        val trackSelector = DefaultTrackSelector(this)

        // 2. Create a default LoadControl
        val MIN_BUFFER_MS = 3000;
        val MAX_BUFFER_MS = 60000;
        val MIN_PLAYBACK_MS = 3000;
        val PLAYBACK_BUFFER_MS = 3000;

        // Playback starts once 3 s is buffered, also after a rebuffer, and the player buffers up
        // to 60 s ahead.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(MIN_BUFFER_MS, MAX_BUFFER_MS, MIN_PLAYBACK_MS, PLAYBACK_BUFFER_MS)
            .build();

        // 3. Create the dataSourceFactory
        dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, getString(R.string.workout))).setTransferListener(bandwidthMeter)

        // 4. Create the player
        player = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .build()

        // Bind the player to the view.
        exoplayerViewVideoTraining.setPlayer(player)
        exoplayerViewVideoTraining.controllerAutoShow = false
        exoplayerViewVideoTraining.controllerHideOnTouch = false
        exoplayerViewVideoTraining.hideController()
        player?.apply {
            setMediaSource(createConcatenatingMediaSource(workoutItemList))
            prepare()
            playWhenReady = false
            repeatMode = Player.REPEAT_MODE_ONE
        }
        printTimber("preparePlayer => 3.5", "NEWFLOW")
    }

    /**
     * Builds the beep player from the raw bip resource: the data source is opened up front and the
     * factory hands out that one instance. Playback starts only in playBeep; repeat false, as
     * onCreate passes, leaves repeat off so each trigger plays once.
     */
    private fun prepareRawLocal(context: Context, repeat: Boolean): SimpleExoPlayer {
        // 1. Create a default TrackSelector
        val trackSelector = DefaultTrackSelector(this)

        // 4. Create the ExoPlayer
        val newPlayer = SimpleExoPlayer.Builder(this)
            .setTrackSelector(trackSelector)
            .build()

        newPlayer.repeatMode = Player.REPEAT_MODE_ONE

        // Create Progressive media source
        val dataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.bip))
        val rawResourceDataSource = RawResourceDataSource(context)
        try {
            rawResourceDataSource.open(dataSpec)
        } catch (e: FileDataSource.FileDataSourceException) {
            e.printStackTrace()
        }
        val factory = DataSource.Factory { rawResourceDataSource }
        val audioSource = ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(dataSpec.uri))

        // Prepare the player with the source.
        newPlayer.setMediaSource(audioSource)
        newPlayer.prepare()
        newPlayer.repeatMode = when (repeat) {
            true -> Player.REPEAT_MODE_ONE
            false -> Player.REPEAT_MODE_OFF
        }

        return newPlayer
    }

    /**
     * Releases whichever of the three players exist and cancels the countdowns; called from
     * finishTraining, the workout load error dialog and onDestroy.
     */
    private fun releaseComponents() {
        // Release players
        if (player != null) {
            destroy(player)
        }

        if (beep != null) {
            destroy(beep)
        }

        if (music != null) {
            destroy(music)
        }

        timer.cancel()
        cancelExerciseCountdownTimer()
        cancelRestCountdownTimer()
    }

    /**
     * Replaces the player with a fresh one positioned at 1 ms of window startIndex and restarts
     * the flow there; the playback error dialog's retry uses it.
     */
    internal fun repeatWorkout(startIndex: Int) {
        player?.playWhenReady = false
        if (player != null) {
            destroy(player)
        }
        preparePlayer()
        player?.seekTo(startIndex, 1)
        playWorkout(startIndex)
    }

    /**
     * Asks before quitting: finish sends the quit event with the elapsed seconds and ends the
     * training, while cancel or continue only return to full screen and leave playback as it was.
     */
    private fun showFinishDialog() {
        safeActivityContext {
            runOnUiThread {
                exoplayerViewVideoTraining.hideController()

                SafeMaterialDialog(this@StreamingActivity)?.showDefault {
                    title(R.string.finish)
                    message(R.string.finish_training_message)
                    positiveButton(R.string.finish, click = {
                        // Tracking
                        Timber.tag("eventsWkt").d("QUIT -> ${getId()}")
                        Events.send(
                            QUIT_WORKOUT,
                            hashMapOf(
                                "id" to getId(),
                                "duration" to stopwatch.getTotalElapsedTimeInSeconds().toString()
                            )
                        )
                        // Finish Workout
                        finishTraining()
                    })
                    onCancel {
                        enterToFullScreenMode()
                    }
                    negativeButton(R.string.continue_option, click = {
                        enterToFullScreenMode()
                    })
                }
            }
        }
    }

    /**
     * Reuses the rest overlay as the end screen, hiding the pause button and giving the finish
     * button a direct exit.
     */
    private fun showFinishTrainingScreen() {
        stopwatch.stop()
        showProgressLoading(false)

        rootRestLayout.visibility = View.VISIBLE
        titleRestStreaming.text = resources.getString(R.string.training_finished_message)
        buttonFinishWorkout.text = resources.getString(R.string.finish)
        buttonFinishWorkout.visibility = View.VISIBLE
        buttonPauseStreaming.visibility = View.GONE

        buttonFinishWorkout.setOnClickListener {
            finishTraining()
        }
    }

    /**
     * Reuses the rest overlay as the pause screen; its finish button asks for confirmation instead
     * of leaving at once.
     */
    private fun showPause() {
        safeActivityContext {
            runOnUiThread {
                titleRestStreaming.text = resources.getString(R.string.training_pause_title)
                buttonFinishWorkout.text = resources.getString(R.string.finish)
                buttonFinishWorkout.setOnClickListener {
                    showFinishDialog()
                }

                buttonFinishWorkout.visible(true)
                rootRestLayout.visible(true)
            }
        }
    }

    /**
     * Each call cancels the pending connection warning. When loading outside a rest before the
     * end, a lifecycleScope coroutine shows the warning after 3 s unless a later call, such as the
     * one on STATE_READY, cancels it first.
     */
    private fun showProgressLoading(loading: Boolean) {
        connectionWarningJob?.cancel()

        textConnectionWarning.visible(false)
        progressBarVideoTraining.visible(loading && !inRest)

        if (loading && !inRest && !lastWorkoutFinished.get()) {
            connectionWarningJob = lifecycleScope.launch {
                delay(3000)
                textConnectionWarning.visible(loading)
            }
            connectionWarningJob?.start()
        }
    }

    private fun startTrainingRoutine(startIndex: Int) {
        printTimber("startTrainingRoutine  => 5", "NEWFLOW")
        handleItem(startIndex)
    }

    /**
     * Shows the current title and a one-based position: index 1 of 3 exercises reads 2/3; the
     * next-exercise label appears only during a rest.
     */
    private fun updateLabelsUI() {
        safeActivityContext {
            textNextExerciseStreaming.visible(inRest)
            titleLabelStreaming.text = workoutItemList[getCurrentIndex()].title
            textItemsStreaming.text = "${getCurrentIndex() + 1}/${workoutItemList.size}"
        }
    }

    private fun updatePlayPauseButton(playing: Boolean) {
        when (playing) {
            true -> buttonPauseStreaming.setImageResource(R.drawable.ic_pause_cdi)
            false -> buttonPauseStreaming.setImageResource(R.drawable.ic_play_cdi)
        }
    }

    /**
     * Play/pause toggle: the video is changed only outside rests, the music always, and then the
     * icon and the active countdown follow.
     */
    private fun updatePlayerState(playing: Boolean) {
        if (!inRest) {
            player?.playWhenReady = playing
        }
        music?.playWhenReady = playing
        updatePlayPauseButton(playing)
        updateTimersState(playing)
    }

    /**
     * Runs on the UI thread because countdown ticks update the current segment and the seconds
     * label.
     */
    private fun updateTimerUI(sec: Int, percent: Int) {
        safeActivityContext {
            runOnUiThread {
                progressItemList.getOrNull(getCurrentIndex())?.updateProgress(percent.delimit(0, 100))
                textExerciseTimerStreaming.text = sec.delimit(0).toString()
            }
        }
    }

    /**
     * Affects exercises only: buffering cancels the countdown, and leaving buffering hides the
     * overlay and restarts it from the remaining millis, or from the full duration when none is
     * saved.
     */
    private fun updateTimersInBuffer(inBuff: Boolean) {
        if (!inRest && !lastWorkoutFinished.get()) {
            when {
                inBuff -> cancelExerciseCountdownTimer()
                else -> {
                    enterToFullScreenMode()
                    rootRestLayout.visible(false)
                    when {
                        millisUntilExerciseFinish > 0 -> handleItemExercise(getCurrentIndex(), millisUntilExerciseFinish)
                        else -> handleItemExercise(getCurrentIndex(), null)
                    }
                }
            }
        }
    }

    /**
     * Resume restarts the countdown of the current phase from its saved remainder, where 0 becomes
     * null and means full length; pause cancels it, which nulls the timer the pause button checks,
     * and shows the pause overlay.
     */
    private fun updateTimersState(playing: Boolean) {
        when (playing) {
            true -> {
                enterToFullScreenMode()
                when (inRest) {
                    true -> handleItemRest(getCurrentIndex(), millisUntilRestFinish.takeIf { it > 0 })
                    false -> {
                        handleItemExercise(getCurrentIndex(), millisUntilExerciseFinish.takeIf { it > 0 })
                        rootRestLayout.visible(false)
                    }
                }
            }
            false -> {
                when (inRest) {
                    true -> cancelRestCountdownTimer()
                    false -> cancelExerciseCountdownTimer()
                }
                showPause()
            }
        }
    }

    /**
     * Back does not close the activity: it opens the quit dialog and pauses playback.
     */
    override fun onBackPressed() {
        showFinishDialog()
        updatePlayerState(false)
    }

    /**
     * Injection comes before the view model is created, and initByIntent comes last because
     * loading the workout uses the views, the beep player and the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_streaming)

        // Injector
        TrainingInjector.component.inject(this@StreamingActivity)
        viewModel = vmFactory.create(WorkoutDetailsViewModel::class.java)

        // Beep
        beep = prepareRawLocal(this, false)
        beep?.volume = 0.5f

        buttonPlayWorkout.setOnClickListener {
            // Tracking
            Timber.tag("eventsWkt").d("STARTED -> ${getId()}")
            Events.send(STARTED_WORKOUT, hashMapOf("id" to getId()))
            // Play Workout
            playWorkout(0)
        }

        buttonFinishWorkout.setOnClickListener {
            showFinishDialog()
        }

        rootRestLayout.visibility = View.GONE

        buttonPauseStreaming.setOnClickListener {
            // A null countdown for the current phase means it is paused, so the click resumes;
            // otherwise the click pauses.
            updatePlayerState(when (inRest) {
                true -> restCountDownTimer == null
                false -> exerciseCountDownTimer == null
            })
        }

        buttonMuteStreaming.setOnClickListener {
            when (music?.isMuted() == true) {
                true -> {
                    music?.volume = 1f
                    buttonMuteStreaming.setImageResource(R.drawable.ic_sound)
                }
                false -> {
                    music?.volume = 0f
                    buttonMuteStreaming.setImageResource(R.drawable.ic_no_sound)
                }
            }
        }

        initByIntent()
    }

    override fun onDestroy() {
        printTimber("DESTRUIDO", "NEWFLOW")
        releaseComponents()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        printTimber("onNewIntent ${intent?.extras}", "NEWFLOW")
    }

    companion object {
        /**
         * Extra key for a Serializable WorkoutResult; without it the workout is fetched through
         * the view model.
         */
        const val PARAM_WORKOUT = "PARAM_WORKOUT"
    }
}
