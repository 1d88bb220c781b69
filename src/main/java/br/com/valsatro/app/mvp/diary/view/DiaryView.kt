/*
 * Screen contract for the diary; DiaryPresenter calls only setDiaryData and the Throwable overload
 * of displayError.
 */
package br.com.valsatro.app.mvp.diary.view

import br.com.valsatro.app.material.screens.diary.DiaryHomeModel
import br.com.valsatro.app.mvp.diary.model.DiarySuggestionResponse
import br.com.valsatro.app.mvp.presentation.common.model.ErrorViewModel

/**
 * Callbacks of DiaryPresenter.
 */
interface DiaryView {
    fun displayBlockingLoading()
    /**
     * This overload accepts a null ErrorViewModel, unlike the Throwable overload beside it.
     */
    fun displayError(errorViewModel: ErrorViewModel?)
    fun displayError(err: Throwable)
    fun displayLoading()
    fun hideLoading()
    fun setDiaryData(diaryObject: DiaryHomeModel)
    fun setDiaryRecommendations(diarySuggestionResponse: DiarySuggestionResponse)
    fun showToast(message: Int)
}
