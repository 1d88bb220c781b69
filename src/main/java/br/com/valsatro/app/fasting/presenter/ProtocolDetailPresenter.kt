/*
 * Drives a protocol detail screen. Both methods read the protocol id from the view at the moment
 * they are called: one loads that protocol's details, the other assigns it through startProtocol.
 */
package br.com.valsatro.app.fasting.presenter

import br.com.valsatro.app.fasting.repository.FastingHomeRepository
import br.com.valsatro.app.fasting.view.ProtocolDetailView
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.rxkotlin.addTo

class ProtocolDetailPresenter(subscriberOn: ThreadExecutor,
                              observerOn: PostThreadExecutor,
                              private val view: ProtocolDetailView,
                              private var fastingRepository: FastingHomeRepository) : BasePresenter(subscriberOn, observerOn) {

    fun getProtocolDetail() {
        execute(fastingRepository.getProtocolDetail(view.getProtocolId()))
                .subscribe({ response ->
                    view.displayProtocolDetail(response.userProtocolPeriod)

                }, {
                        view.displayApiError(it)
                }).addTo(compositeDisposable)
    }

    fun setProtocolToUser(param: Boolean = true) {
        execute(fastingRepository.startProtocol(view.getProtocolId()))
                .subscribe({
                }, {
                    view.displayApiError(it)
                }).addTo(compositeDisposable)
    }
}
