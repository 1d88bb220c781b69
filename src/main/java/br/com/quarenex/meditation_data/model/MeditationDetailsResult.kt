/*
 * Pairs title, subtitle, description and image with a nullable list of DiscoverDetailItem entries.
 */
package br.com.quarenex.meditation_data.model

import br.com.quarenex.app_components.models.DiscoverDetailItem

data class MeditationDetailsResult(
    val description: String?,
    val imageUrl: String?,
    val items: List<DiscoverDetailItem>?,
    val subtitle: String?,
    val title: String?
)
