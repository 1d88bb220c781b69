/*
 * Presenter that sends a changed diary day through DiaryRepository.updateDiary and reports back to
 * DiaryView. Success passes the returned day to setDiaryData, and failure passes the Throwable to
 * displayError. The subscription is added to the presenter's compositeDisposable, so disposing
 * that composite drops a pending update's callbacks.
 */
package br.com.valsatro.app.mvp.diary.presenter

import br.com.valsatro.app.material.screens.diary.DiaryHomeModel
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.diary.view.DiaryView
import br.com.valsatro.app.mvp.dietplan.repository.DiaryRepository
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class DiaryPresenter @Inject constructor(subscriberOn: ThreadExecutor,
                                         observerOn: PostThreadExecutor,
                                         private val view: DiaryView,
                                         private val diaryRepository: DiaryRepository) : BasePresenter(subscriberOn, observerOn) {

    /**
     * Saves the day with its water entries; the day the server answers goes to setDiaryData.
     */
    fun updateWater(diaryObject: DiaryHomeModel) {
        // No loading callback of DiaryView is called around this request.
        execute(diaryRepository.updateDiary(diaryObject))
            .subscribe({ view.setDiaryData(it) }, { view.displayError(it) })
            .addTo(compositeDisposable())
    }
}
