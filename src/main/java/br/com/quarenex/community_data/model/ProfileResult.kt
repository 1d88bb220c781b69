/*
 * Holds the profile data a successful fetch yields, with every field nullable.
 */
package br.com.quarenex.community_data.model

data class ProfileResult(
    val name: String?,
    val journey: JourneyProfileResult?,
    val statistics: List<Statistic>?,
)
