package br.com.quarenex.setting_data.model

/**
 * The notification switch as the server kept it.
 */
class SetNotificationResult(val key: String, val value: Boolean)
