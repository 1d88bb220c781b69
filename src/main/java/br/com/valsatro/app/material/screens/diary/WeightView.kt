/*
 * Weight screen callbacks: the list comes as a WeightModelResponse, optionally with a shouldReview
 * flag, and add and update carry an updateProfile flag. A deletion reports only the removed row's
 * position.
 */
package br.com.valsatro.app.material.screens.diary

import br.com.valsatro.app.material.screens.weight.UpdateCreateOrDeleteWeightResponse
import br.com.valsatro.app.material.screens.weight.WeightModel
import br.com.valsatro.app.material.screens.weight.WeightModelResponse

/**
 * Callbacks of WeightPresenter.
 */
interface WeightView {
    fun setWeightList(response: WeightModelResponse)
    fun setWeightList(response: WeightModelResponse, shouldReview: Boolean)
    fun addWeightItem(updateProfile: Boolean, response: UpdateCreateOrDeleteWeightResponse, weight: WeightModel)
    fun updateList(updateExercise: UpdateExercise, updateProfile: Boolean)
    fun deleteWeightItem(position: Int)
    fun displayError(error: Throwable)
}
