/*
 * Callbacks a screen implements to show API errors and a custom loading indicator.
 */
package br.com.valsatro.app.fasting.view

interface FastingBaseView {
    fun displayApiError(throwable: Throwable)
    fun displayCustomLoading()
}
