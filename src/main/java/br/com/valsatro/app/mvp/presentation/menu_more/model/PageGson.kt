package br.com.valsatro.app.mvp.presentation.menu_more.model

/**
 * Body of ProtocolAPI.postPage: the page a user saw and the subscribe flow that showed it.
 */
data class PageGson(val page: Int, val flow: String)
