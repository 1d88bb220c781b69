/*
 * Holds one day's fields; every field is nullable, so callers must handle missing values.
 */
package br.com.quarenex.journey_data.model

data class Day (
    val assetUrl: String?,
    val date: String?,
    val dateIndex: String?,
    val day: String?,
    val id: Int?,
    val percentage: Float?,
    val progress: String?,
    val state: String?
)
