package br.com.quarenex.meditation_data.model

/**
 * items may be null or empty, so callers must handle both.
 */
data class MeditationDetailsResult(
    val description: String?,
    val imageUrl: String?,
    val items: List<MeditationDetails>?,
    val subtitle: String?,
    val title: String?
)
