package br.com.quarenex.auth.model

/**
 * The signed-in user as the quarenex API reports it.
 */
data class Profile(
    val subscriber: Boolean? = null
)
