/*
 * Exposes the journey as LiveData that first emits a loading resource and then the repository's
 * result, and caches that LiveData so later calls reuse it.
 */
package br.com.quarenex.journey.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.JourneyRepository
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.journey_data.model.JourneyResult
import java.util.HashMap
import kotlinx.coroutines.Dispatchers

class JourneyViewModel(private val journeyRepository: JourneyRepository) : ViewModel()
{
    private lateinit var _journey: LiveData<CdiResource<JourneyResult>>

    fun getDiaryJourney(params: HashMap<String, Int>? = null, forceReload: Boolean = false)
            : LiveData<CdiResource<JourneyResult>>
    {
        // Reuse the cached journey unless a reload is requested
        if (!forceReload && this::_journey.isInitialized)
            return this._journey

        // The liveData builder runs this block on the IO dispatcher once an observer becomes
        // active, so the repository call stays off the main thread.
        this._journey = liveData(Dispatchers.IO) {
            emit(CdiResource.loading())
            emit(journeyRepository.getJourney(
                params
            ))
        }
        return this._journey
    }
}
