package br.com.quarenex.app_components.models

/**
 * A bottom-sheet menu: a title and one row (title, icon, route) per item.
 */
data class MoreBottomSheet(
    val title: String?,
    val items: List<CollectionItem>
) {
    companion object {
        fun mapFromApi(item: DiscoverItem) = MoreBottomSheet(item.title, item.items.orEmpty())
    }
}
