package br.com.valsatro.app.material.screens.diary

import br.com.valsatro.app.material.screens.weight.ChangeDietModelResponse

/**
 * Screen that applies a set_recommendations / add_to_diary / intercom link, and the callbacks of
 * ChangeByLinkPresenter.
 */
interface ChangeByLinkView {
    fun setupToolbar()
    fun startChangeByLink()
    fun addToDiarySuccess()
    fun changeDietSuccessResponse(changeDietModelResponse: ChangeDietModelResponse)
    fun displayError(throwable: Throwable, origin: String)
    fun updateIntercomProperties()
}
