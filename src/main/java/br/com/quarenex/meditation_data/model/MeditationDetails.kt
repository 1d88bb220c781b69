/*
 * Carries one meditation's text, image, route, lock and checked flags, all nullable.
 */
package br.com.quarenex.meditation_data.model

data class MeditationDetails(
    val description: String?,
    val imageUrl: String?,
    val key: String?,
    val locked: Boolean?,
    val route: String?,
    val title: String?,
    val checked: Boolean?
)
