/*
 * Holds one entry of a profile's statistics list, with every field nullable.
 */
package br.com.quarenex.community_data.model

data class Statistic(
    val image: String?,
    val title: String?,
    val descriptionAmount: String?,
    val descriptionType: String?,
)
