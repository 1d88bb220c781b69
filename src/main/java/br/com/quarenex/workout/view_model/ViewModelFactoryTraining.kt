/*
 * Builds the three training view models for ViewModelProvider, handing each new instance the one
 * TrainingRepository injected into this factory.
 */
package br.com.quarenex.workout.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.workoutdata.TrainingRepository
import javax.inject.Inject

class ViewModelFactoryTraining @Inject constructor(
    private val trainingRepository: TrainingRepository
): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are tried in order with isAssignableFrom, so a request for ViewModel itself
        // matches the first branch; any class unrelated to these three throws
        // IllegalArgumentException.
        return when {
            modelClass.isAssignableFrom(TrainingDiscoverViewModel::class.java) -> {
                // The unchecked cast holds because the matched modelClass is a supertype of the
                // created class.
                TrainingDiscoverViewModel(trainingRepository) as T
            }
            modelClass.isAssignableFrom(TrainingDetailsViewModel::class.java) -> {
                TrainingDetailsViewModel(trainingRepository) as T
            }
            modelClass.isAssignableFrom(WorkoutDetailsViewModel::class.java) -> {
                WorkoutDetailsViewModel(trainingRepository) as T
            }
            else -> { throw IllegalArgumentException("ViewModel not found") }
        }
    }
}
