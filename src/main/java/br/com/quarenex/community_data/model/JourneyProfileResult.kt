/*
 * Holds the journey part of a profile, where any field may be null.
 */
package br.com.quarenex.community_data.model

data class JourneyProfileResult(
    val imageUrl: String?,
    val currentDay: String?,
    val record: String?,
)
