package br.com.valsatro.app.mvp.presentation.menu_more.model

/**
 * Body of ProtocolAPI.getEncryptedEmail: the e-mail the subscription site logs in with.
 */
data class EncryptedCallBody(val email: String)
