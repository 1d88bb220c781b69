/*
 * ExercisePresenter hands the saved day to addExercise and deleteExercise, the new goal minutes to
 * setExerciseAmount, and every failure to displayError.
 */
package br.com.valsatro.app.material.screens.diary

/**
 * Callbacks of ExercisePresenter.
 */
interface ExerciseView {
    fun addExercise(diaryHomeModel: DiaryHomeModel)
    fun deleteExercise(diaryHomeModel: DiaryHomeModel)
    fun displayError(error: Throwable)
    fun setExerciseAmount(response: UpdateRecommendationResponse, amount: Int)
    fun setExerciseList(exerciseList: ExerciseList)
    fun setExerciseRealizedList(diaryHomeModel: DiaryHomeModel)
}
