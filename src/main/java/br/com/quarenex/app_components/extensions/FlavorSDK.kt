package br.com.quarenex.app_components.extensions

/**
 * The flavour of the host app that embeds the quarenex modules; null for the plain app.
 */
object FlavorSDK {
    const val VITAT = "vitat"

    var flavor: String? = null
}
