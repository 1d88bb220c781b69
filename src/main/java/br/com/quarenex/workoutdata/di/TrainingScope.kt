/*
 * Scope annotation for bindings kept once per scoped component.
 */
package br.com.quarenex.workoutdata.di

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class TrainingScope
