/*
 * Describes a titled, colored meditation entry that nests a nullable list of
 * MeditationCollectionItem values.
 */
package br.com.quarenex.meditation_data.model

data class MeditationItem(
    val backgroundColor: String?,
    val id: Int?,
    val items: List<MeditationCollectionItem>?,
    val text: String?,
    val title: String?,
    val titleColor: String?,
    val type: String?,
    val key: String?
)
