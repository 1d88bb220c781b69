/*
 * Immutable detail record whose seven nullable fields have no defaults, so each must be passed.
 */
package br.com.quarenex.app_components.models

data class DiscoverDetailItem(
    val description: String?,
    val imageUrl: String?,
    val key: String?,
    val checked: Boolean?,
    val locked: Boolean?,
    val route: String?,
    val title: String?
)
