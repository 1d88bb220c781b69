/*
 * Fetches the current fasting protocol for the fasting home screen and passes the repository
 * response straight to the view. No success flag is checked here, so only stream errors reach
 * displayApiError.
 */
package br.com.valsatro.app.fasting.presenter

import br.com.valsatro.app.fasting.repository.FastingHomeRepository
import br.com.valsatro.app.fasting.view.FastingHomeView
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.rxkotlin.addTo

class FastingHomePresenter(subscriberOn: ThreadExecutor,
                           observerOn: PostThreadExecutor,
                           private val view: FastingHomeView,
                           private var fastingRepositoryRepository: FastingHomeRepository) : BasePresenter(subscriberOn, observerOn) {

    fun getFastingProtocol() {
        // Each call starts a new subscription that is added to compositeDisposable alongside any
        // earlier ones.
        execute(fastingRepositoryRepository.getCurrentFasting())
                .subscribe({ response ->
                    view.setFastingProtocol(response)

                }, {
                        view.displayApiError(it)
                }).addTo(compositeDisposable)
    }
}
