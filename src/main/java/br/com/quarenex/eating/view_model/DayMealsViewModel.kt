/*
 * Gives the day screen one cached LiveData for the day's meals, which emits a loading state and
 * then the repository's result. The first call, or any call with forceReload, builds a new
 * instance, and later calls return that same instance.
 */
package br.com.quarenex.eating.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.eating_data.model.DayResult
import br.com.quarenex.eating_data.repository.EatingRepository

import kotlinx.coroutines.Dispatchers

class DayMealsViewModel(private val repository: EatingRepository) : ViewModel() {

    private var _day: LiveData<CdiResource<DayResult>>? = null

    fun day(forceReload: Boolean = false): LiveData<CdiResource<DayResult>> {
        return if (_day == null || forceReload) {
            // The block runs on the IO dispatcher once the LiveData is observed.
            liveData(Dispatchers.IO) {
                emit(CdiResource.loading())
                emit(repository.getMealDay())
            }.also {
                _day = it
            }
        } else {
            checkNotNull(_day)
        }
    }

}
