/*
 * Builds the three meditation view models for the lifecycle library, giving each the same injected
 * repository, and casts the result to T without a type check.
 */
package br.com.quarenex.meditation.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.meditation_data.MeditationRepository
import javax.inject.Inject

class ViewModelFactoryMeditation @Inject constructor(private val meditationRepository: MeditationRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // The checks run in order, so asking for a supertype such as ViewModel itself matches here
        // and yields a discover view model.
        modelClass.isAssignableFrom(MeditationsDiscoverViewModel::class.java) -> MeditationsDiscoverViewModel(meditationRepository)
        modelClass.isAssignableFrom(MeditationDetailsViewModel::class.java) -> MeditationDetailsViewModel(meditationRepository)
        modelClass.isAssignableFrom(MeditationPlayViewModel::class.java) -> MeditationPlayViewModel(meditationRepository)
        else -> {
            throw IllegalArgumentException("ViewModel not found")
        }
    } as T
}
