package br.com.quarenex.workoutdata.model

import br.com.quarenex.app_components.models.DiscoverItem

/**
 * The trainings explore screen: its sections, each with the trainings' cards.
 */
data class TrainingsResult(
    val items: List<DiscoverItem>?
)
