/*
 * Immutable value holder for one collection entry, the element type of DiscoverItem.items.
 */
package br.com.quarenex.app_components.models

/**
 * Every property defaults to null, so callers set only the fields they have and the rest stay
 * null.
 */
data class CollectionItem(
    val backgroundColor: String? = null,
    val description: String? = null,
    val id: Int? = null,
    val imageUrl: String? = null,
    val key: String? = null,
    val type: String? = null,
    val locked: Boolean? = null,
    val route: String? = null,
    val subtitle: String? = null,
    val title: String? = null,
    val titleColor: String? = null,
    val checked: Boolean? = null,
    val tags: List<DiscoverTag>? = null
)
