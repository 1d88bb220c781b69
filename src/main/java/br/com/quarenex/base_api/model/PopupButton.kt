/*
 * Nullable type, title and route for one popup button; a Serializable data class.
 */
package br.com.quarenex.base_api.model

import java.io.Serializable

data class PopupButton(
    val type: String?,
    val title: String?,
    val route: String?
) : Serializable
