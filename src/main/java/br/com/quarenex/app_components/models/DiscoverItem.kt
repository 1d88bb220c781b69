/*
 * Immutable discover section that groups an optional list of CollectionItem entries with its own
 * display fields.
 */
package br.com.quarenex.app_components.models

/**
 * All properties default to null, so omitted fields stay null.
 */
data class DiscoverItem(
    val backgroundColor: String? = null,
    val id: Int? = null,
    val items: List<CollectionItem>? = null,
    val text: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val titleColor: String? = null,
    val type: String? = null,
    val description: String? = null,
    val iconUrl: String? = null,
    val imageUrl: String? = null,
    val route: String? = null,
)
