/*
 * A discover tag, holding only its non-null display title.
 */
package br.com.quarenex.app_components.models

data class DiscoverTag(
    val title: String
)
