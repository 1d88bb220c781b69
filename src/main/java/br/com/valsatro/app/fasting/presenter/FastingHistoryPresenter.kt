/*
 * Loads the fasting history for display. A loading indicator is shown first, then the repository
 * stream is subscribed and its outcome is sent to the view as either the history list or an error.
 */
package br.com.valsatro.app.fasting.presenter

import br.com.valsatro.app.fasting.repository.FastingRepository
import br.com.valsatro.app.fasting.view.FastingHistoryView
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class FastingHistoryPresenter @Inject constructor(private val view: FastingHistoryView,
                                                  private val repository: FastingRepository,
                                                  subscriberOn: ThreadExecutor,
                                                  observerOn: PostThreadExecutor) : BasePresenter(subscriberOn, observerOn) {
    fun getFastingHistory() {
        view.displayCustomLoading()
        execute(repository.getFastingHistory())
                .subscribe({ response ->
                    if (response.success) {
                        view.displayFastingHistory(response.history)
                    } else {
                        view.displayApiError(Throwable("response error"))
                    }

                }, {
                    view.displayApiError(it)
                }).addTo(compositeDisposable)
    }

}
