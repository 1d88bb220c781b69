package br.com.quarenex.meditation_data.model

import br.com.quarenex.app_components.models.DiscoverItem

/**
 * The meditations explore screen: its sections, each with the collections' cards.
 */
data class MeditationResult(
    val items: List<DiscoverItem>?
)
