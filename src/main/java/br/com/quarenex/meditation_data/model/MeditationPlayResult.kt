package br.com.quarenex.meditation_data.model

/**
 * The meditation the player plays: its title, its text and the URL of its audio.
 */
data class MeditationPlayResult(
    val title: String?,
    val description: String?,
    val mediaUrl: String?
)
