package br.com.valsatro.app.material.screens.weight

import android.app.Activity
import br.com.quarenex.app_components.extensions.openPlayStore
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.screens.diary.WeightView
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.rxkotlin.addTo

class WeightPresenter constructor(
        subscriberOn: ThreadExecutor,
        observerOn: PostThreadExecutor,
        val view: WeightView,
        private val weightRepository: WeightRepository
) : BasePresenter(subscriberOn, observerOn) {

    /**
     * The list last handed to the view, newest first; the view adds to and removes from it.
     */
    private var weightList: List<WeightModel> = emptyList()

    @JvmOverloads
    fun getWeightList(page: Int, shouldReview: Boolean = false) {
        execute(weightRepository.getWeightList(page))
                .subscribe(
                        {
                            weightList = it.weightList
                            view.setWeightList(it, shouldReview)
                        },
                        { throwable -> view.displayError(throwable) }
                )
                .addTo(disposables())
    }

    /**
     * isNew: the newest weighing is not from today, so a new one is created and the list is
     * read again (a lower weight may ask for a review); otherwise today's weighing, the newest,
     * takes the new amount.
     */
    fun addWeight(isNew: Boolean, weight: WeightModel) {
        val today = weightList.firstOrNull()
        if (isNew || today == null) {
            execute(weightRepository.addWeight(weight))
                    .subscribe(
                            {
                                view.addWeightItem(true, it, weight)
                                getWeightList(1, true)
                            },
                            { throwable -> view.displayError(throwable) }
                    )
                    .addTo(disposables())
        } else {
            execute(weightRepository.updateWeight(today.id, weight))
                    .subscribe(
                            { view.updateList(it, true) },
                            { throwable -> view.displayError(throwable) }
                    )
                    .addTo(disposables())
        }
    }

    fun deleteWeight(id: Int, position: Int) {
        execute(weightRepository.deleteWeight(id))
                .subscribe(
                        { view.deleteWeightItem(position) },
                        { throwable -> view.displayError(throwable) }
                )
                .addTo(disposables())
    }

    /**
     * The app has no in-app review library, so the store's page is opened.
     */
    fun openInappReview(activity: Activity?) {
        Analytics.logReviewOpen()
        activity?.openPlayStore()
    }
}
