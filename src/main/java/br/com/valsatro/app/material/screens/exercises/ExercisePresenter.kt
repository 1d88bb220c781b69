/*
 * Sends diary exercise requests through DiaryRepository and reports the results to ExerciseView.
 * Each method wraps a repository call in BasePresenter.execute. It sends success to a view method
 * and any error to displayError, then keeps the subscription in disposables(). addExercise and
 * removeExercise send the same whole DiaryHomeModel through updateDiary; they differ only in which
 * view callbacks get the day the server answers.
 */
package br.com.valsatro.app.material.screens.exercises

import br.com.valsatro.app.material.screens.diary.DiaryHomeModel
import br.com.valsatro.app.material.screens.diary.ExerciseView
import br.com.valsatro.app.material.screens.diary.UpdateExerciseRequest
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.dietplan.repository.DiaryRepository
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.rxkotlin.addTo

class ExercisePresenter constructor(
        subscriberOn: ThreadExecutor,
        observerOn: PostThreadExecutor,
        val view: ExerciseView,
        var diaryRepository: DiaryRepository
) : BasePresenter(subscriberOn, observerOn) {

    fun listExercise() {
        execute(diaryRepository.listExercise())
                .subscribe({ view.setExerciseList(it) }, { view.displayError(it) })
                .addTo(disposables())
    }

    /**
     * The date string goes to the repository unchanged.
     */
    fun findDiaryDay(date: String) {
        execute(diaryRepository.findDiaryDay(date))
                .subscribe({ view.setExerciseRealizedList(it) }, { view.displayError(it) })
                .addTo(disposables())
    }

    /**
     * Saves the day with its new exercise entry.
     */
    fun addExercise(diaryHomeModel: DiaryHomeModel) {
        execute(diaryRepository.updateDiary(diaryHomeModel))
                .subscribe({ view.addExercise(it) }, { view.displayError(it) })
                .addTo(disposables())
    }

    /**
     * Saves the day with an entry marked removed; the day the server answers, without it, is
     * shown again.
     */
    fun removeExercise(diaryHomeModel: DiaryHomeModel) {
        // Both callbacks get the same answered day, deleteExercise first and the list refresh
        // second.
        execute(diaryRepository.updateDiary(diaryHomeModel))
                .subscribe({
                    view.deleteExercise(it)
                    view.setExerciseRealizedList(it)
                }, { view.displayError(it) })
                .addTo(disposables())
    }

    /**
     * Changes the daily exercise goal to amount minutes.
     */
    fun updateExerciseTime(request: UpdateExerciseRequest, amount: Int) {
        // amount is not sent here; it is passed only to setExerciseAmount, because the reply is an
        // UpdateRecommendationResponse with no fields.
        execute(diaryRepository.updateExerciseTime(request))
                .subscribe({ view.setExerciseAmount(it, amount) }, { view.displayError(it) })
                .addTo(disposables())
    }
}
