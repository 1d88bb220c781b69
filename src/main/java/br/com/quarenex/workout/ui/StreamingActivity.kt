package br.com.quarenex.workout.ui

import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Any volume of zero or below counts as muted.
 */
private fun SimpleExoPlayer.isMuted() = volume <= 0f
