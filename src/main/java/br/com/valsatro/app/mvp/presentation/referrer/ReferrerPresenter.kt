package br.com.valsatro.app.mvp.presentation.referrer

import br.com.valsatro.app.mvp.data.repository.PlgRepository
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * Matches the install referrer with the server at splash: the server answers the campaign it
 * belongs to (the referrer id comes back in the same answer and BaseApi stores it).
 */
class ReferrerPresenter @Inject constructor(
    private val plgRepository: PlgRepository,
    subscriberOn: ThreadExecutor,
    observerOn: PostThreadExecutor
) : BasePresenter(subscriberOn, observerOn) {

    /** onMatch gets the campaign; onError gets the referrer that could not be matched. */
    fun postReferrer(referrer: String, onMatch: (String) -> Unit, onError: (String) -> Unit) {
        execute(plgRepository.postReferrer(referrer)).subscribe(
            { response -> response.campaign?.let(onMatch) ?: onError(referrer) },
            { onError(referrer) }
        ).addTo(disposables())
    }
}
