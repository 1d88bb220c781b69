/*
 * Holds the training DI component; initialise() builds it from CoreInjector.coreComponent and a
 * new TrainingModule, and it must run before any screen reads component.
 */
package br.com.quarenex.workout.di

import br.com.quarenex.core.di.CoreInjector
import br.com.quarenex.workoutdata.di.TrainingModule

object TrainingInjector {
  lateinit var component: TrainingsComponent

  fun initialise() {
    component = DaggerTrainingsComponent.builder()
      .coreComponent(CoreInjector.coreComponent)
      .trainingModule(TrainingModule())
      .build()
  }
}
