package br.com.quarenex.workoutdata.model

import br.com.quarenex.app_components.models.DiscoverDetailItem

/**
 * A training and its workouts; every field may be null.
 */
data class TrainingDetailsResult(
    val imageUrl: String?,
    val title: String?,
    val description: String?,
    val subtitle: String?,
    val items: List<DiscoverDetailItem>?
)
