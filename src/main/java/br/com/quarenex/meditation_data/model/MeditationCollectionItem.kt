/*
 * Holds one meditation collection entry: display text, colors, image, key, lock state and route.
 */
package br.com.quarenex.meditation_data.model

/**
 * Every field is nullable, so readers must handle absent values.
 */
data class MeditationCollectionItem(
    val backgroundColor: String?,
    val description: String?,
    val id: Int?,
    val imageUrl: String?,
    val key: String?,
    val locked: Boolean?,
    val route: String?,
    val subtitle: String?,
    val title: String?,
    val titleColor: String?
)
