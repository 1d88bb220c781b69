/*
 * Two service base URLs, each ending in a slash, and shared string keys; FILTER_TYPE_ID is a plain
 * val rather than a compile-time const.
 */
package br.com.valsatro.app.mvp.presentation.common.utils

class Constants {

    companion object {

        const val DS_URL: String = "https://api.acme.example/v2/programa/"

        const val CHAT_URL: String = "https://chatapi.acme.example/api/"

        const val RECIPE_KEY: String = "recipe"

        const val EXTRA_VIEW_PAGER_KEY : String = "EXTRA_VIEW_PAGER_KEY"

        val FILTER_TYPE_ID = "FILTER_TYPE_ID"
    }
}
