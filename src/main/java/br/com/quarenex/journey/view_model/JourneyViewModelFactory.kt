/*
 * Builds JourneyViewModel instances with the injected repository when a ViewModelProvider requests
 * one.
 */
package br.com.quarenex.journey.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.JourneyRepository
import javax.inject.Inject

class JourneyViewModelFactory @Inject constructor(
    private val journeyRepository: JourneyRepository
) : ViewModelProvider.Factory
{
    override fun <T : ViewModel> create(modelClass: Class<T>): T
    {
        // The unchecked cast depends on this check, and any other requested class throws.
        if (modelClass.isAssignableFrom(JourneyViewModel::class.java))
            return JourneyViewModel(
                journeyRepository
            ) as T

        throw IllegalArgumentException("ViewModel not found")
    }
}
