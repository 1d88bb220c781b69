/*
 * Holds a journey's display fields, lock flag and progress; every field is nullable, so callers
 * must handle missing values.
 */
package br.com.quarenex.journey_data.model

data class Journey (
    val backgroundColor: String?,
    val description: String?,
    val duration: String?,
    val id: Int?,
    val imageUrl: String?,
    val locked: Boolean?,
    val name: String?,
    val percentage: Float?,
    val progress: String?,
    val titleColor: String?
)
