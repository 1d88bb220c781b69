/*
 * Loads meal details and removes food items through the repository, each as a LiveData that emits
 * loading and then the result. Details are cached in the ViewModel, and removals are not.
 */
package br.com.quarenex.eating.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.eating_data.model.MealDetailsResult
import br.com.quarenex.eating_data.repository.EatingRepository

import java.util.HashMap

import kotlinx.coroutines.Dispatchers

class MealDetailsViewModel(private val repository: EatingRepository) : ViewModel() {

    private var _details: LiveData<CdiResource<MealDetailsResult>>? = null

    fun details(
        queryParameters: HashMap<String, String>,
        forceReload: Boolean = false
    ): LiveData<CdiResource<MealDetailsResult>> {
        // The cache ignores queryParameters, so a later call with different parameters and no
        // forceReload returns the LiveData built from the first ones.
        return if (_details == null || forceReload) {
            liveData(Dispatchers.IO) {
                emit(CdiResource.loading())
                emit(repository.getMealDetails(queryParameters = queryParameters))
            }.also {
                _details = it
            }
        } else {
            checkNotNull(_details)
        }
    }

    fun removeFoodItem(foodItemId: Int): LiveData<CdiResource<Boolean>> {
        // Each call builds a fresh LiveData on liveData's default main dispatcher, so nothing is
        // cached.
        return liveData {
            emit(CdiResource.loading())
            emit(repository.removeFoodItem(foodItemId))
        }
    }

}
