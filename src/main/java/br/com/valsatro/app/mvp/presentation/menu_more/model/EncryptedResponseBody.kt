package br.com.valsatro.app.mvp.presentation.menu_more.model

/**
 * Answer of ProtocolAPI.getEncryptedEmail: the token the subscription site takes instead of the
 * e-mail.
 */
data class EncryptedResponseBody(val token: String?)
