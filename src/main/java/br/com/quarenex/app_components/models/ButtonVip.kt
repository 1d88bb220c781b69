package br.com.quarenex.app_components.models

/**
 * The toolbar's "become PRO" button: its label and the route it opens.
 */
data class ButtonVip(
    val label: String? = null,
    val route: String? = null
)
