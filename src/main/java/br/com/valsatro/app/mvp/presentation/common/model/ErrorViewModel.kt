package br.com.valsatro.app.mvp.presentation.common.model

import androidx.annotation.StringRes

/**
 * What a screen shows for an error: title and message resources, the message text and how to
 * show it.
 */
data class ErrorViewModel(
    @StringRes val title: Int,
    @StringRes val message: Int,
    val textMessage: String,
    val action: ErrorAction,
    val isNoInternet: Boolean = false
)
