/*
 * Passes each weighing request straight to WeightApi and returns its Single unsubscribed. No
 * request is sent until WeightPresenter subscribes through execute.
 */
package br.com.valsatro.app.material.screens.weight

import br.com.valsatro.app.material.screens.diary.UpdateExercise
import io.reactivex.Single

class WeightRepository(private val api: WeightApi) {

    fun getWeightList(page: Int): Single<WeightModelResponse> = api.getWeightList(page)

    fun addWeight(weight: WeightModel): Single<UpdateCreateOrDeleteWeightResponse> = api.addWeight(weight)

    fun updateWeight(id: Int, weight: WeightModel): Single<UpdateExercise> = api.updateWeight(id, weight)

    fun deleteWeight(id: Int): Single<UpdateCreateOrDeleteWeightResponse> = api.deleteWeight(id)
}
