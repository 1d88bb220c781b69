/*
 * Declares the training-scoped Dagger component. It takes bindings from CoreComponent and
 * TrainingModule and field-injects the discovery, training details and workout details fragments
 * and the streaming activity; TrainingInjector builds it through the generated
 * DaggerTrainingsComponent builder.
 */
package br.com.quarenex.workout.di

import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.workout.ui.StreamingActivity
import br.com.quarenex.workout.ui.TrainingDetailsFragment
import br.com.quarenex.workout.ui.TrainingDiscoveryFragment
import br.com.quarenex.workout.ui.WorkoutDetailsFragment
import br.com.quarenex.workoutdata.di.TrainingModule
import br.com.quarenex.workoutdata.di.TrainingScope
import dagger.Component

@TrainingScope
@Component(dependencies = [ (CoreComponent::class) ], modules = [ (TrainingModule::class) ])
interface TrainingsComponent {
  fun inject(target: TrainingDiscoveryFragment)
  fun inject(target: StreamingActivity)
  fun inject(target: TrainingDetailsFragment)
  fun inject(workoutDetailsFragment: WorkoutDetailsFragment)
}
