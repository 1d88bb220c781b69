/*
 * Plays a meditation's audio with ExoPlayer. On create, the activity injects its factory and asks
 * MeditationPlayViewModel for the meditation using queryParameters. On success it fills the title
 * and description, then builds, prepares and starts a player. Both the play button and play() go
 * through updatePlaying, which keeps the player's playWhenReady and the button icon in step. The
 * player is released both before it is replaced and in onDestroy.
 */
package br.com.quarenex.meditation.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.extensions.handleError
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.base_api.Status
import br.com.quarenex.meditation.R
import br.com.quarenex.meditation.di.MeditationInjector
import br.com.quarenex.meditation.view_model.MeditationPlayViewModel
import br.com.quarenex.meditation.view_model.ViewModelFactoryMeditation
import br.com.quarenex.meditation_data.model.MeditationPlayResult
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import javax.inject.Inject

/**
 * The meditation player: loads the meditation of the query's id and plays its audio at once; the
 * button pauses and resumes it. Giving up on an error closes the screen.
 */
class MeditationStreamingActivity : BaseCdiActivity() {

    @Inject
    lateinit var vmFactory: ViewModelFactoryMeditation

    lateinit var viewModel: MeditationPlayViewModel

    private var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meditation_streaming)
        // Runs after setContentView but must come before the next line, which reads the lateinit
        // vmFactory.
        MeditationInjector.component.inject(this)
        viewModel = ViewModelProvider(this, vmFactory).get(MeditationPlayViewModel::class.java)
        setupDefaultToolbar(
            R.string.meditation,
            backAction = { finish() },
            toolbarColor = R.color.meditationToolbarColor,
            titleColor = R.color.meditationToolbarTitleColor
        )
        findViewById<ImageView>(R.id.buttonPlayMeditation).setOnClickListener {
            // Toggles against the player's current playWhenReady. Before the first successful load
            // player is null, so a tap does nothing.
            player?.let { updatePlaying(!it.playWhenReady) }
        }
        getMeditation()
    }

    private fun getMeditation(forceReload: Boolean = false) {
        viewModel.getMeditation(queryParameters, forceReload).observe(this, Observer {
            when (it.status) {
                Status.LOADING -> showLoading(true)
                // A SUCCESS with null data is handled as an error. Retry reloads with forceReload
                // true, and giving up closes the activity.
                Status.SUCCESS -> it.data?.let(::play)
                    ?: handleError(it.getErrorMessage(this), false, { getMeditation(true) }, { finish() })
                Status.ERROR -> handleError(it.getErrorMessage(this), false, { getMeditation(true) }, { finish() })
            }
        })
    }

    private fun play(meditation: MeditationPlayResult) {
        showLoading(false)
        findViewById<TextView>(R.id.titleMeditationStreaming).text = meditation.title
        findViewById<TextView>(R.id.descriptionMeditationStreaming).text = meditation.description
        // A retry or a second success would otherwise leave the earlier player holding its
        // resources; releasing it first keeps a single live player.
        player?.release()
        player = ExoPlayer.Builder(this).build().apply {
            // When mediaUrl is null no item is set, so prepare runs on an empty playlist and
            // nothing is heard.
            meditation.mediaUrl?.let { setMediaItem(MediaItem.fromUri(it)) }
            prepare()
        }
        // Playback starts as soon as the player is ready, and the button switches to the pause
        // icon.
        updatePlaying(true)
    }

    private fun updatePlaying(playing: Boolean) {
        // Setting playWhenReady pauses or resumes without losing the position. The icon shows the
        // action the next tap takes: pause while playing, play while paused.
        player?.playWhenReady = playing
        findViewById<ImageView>(R.id.buttonPlayMeditation)
            .setImageResource(if (playing) R.drawable.ic_pause_cdi else R.drawable.ic_play_cdi)
    }

    override fun onDestroy() {
        // Set to null after release so that later code finds no player rather than a released one.
        player?.release()
        player = null
        super.onDestroy()
    }
}
