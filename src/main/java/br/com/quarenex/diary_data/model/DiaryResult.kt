package br.com.quarenex.diary_data.model

import br.com.quarenex.app_components.models.CollectionItem
import br.com.quarenex.app_components.models.DiscoverItem
import java.io.Serializable

/**
 * A day of the program the user follows: its header, its items, the More and options sheets and
 * the program's colours.
 */
data class DiaryResult(
    val day: DiaryDay,
    val items: List<CollectionItem>? = null,
    val more: DiscoverItem? = null,
    val options: DiscoverItem? = null,
    val journey: DiaryJourney
) : Serializable

data class DiaryDay(
    val day: String? = null,
    val date: String? = null,
    val progress: String? = null,
    val percentage: Float? = null
) : Serializable

data class DiaryJourney(
    val backgroundColor: String? = null,
    val titleColor: String? = null
) : Serializable
