/*
 * How an error is shown; ErrorViewModelMapper always chooses DISPLAY_DIALOG.
 */
package br.com.valsatro.app.mvp.presentation.common.model

enum class ErrorAction {
    DISPLAY_DIALOG
}
