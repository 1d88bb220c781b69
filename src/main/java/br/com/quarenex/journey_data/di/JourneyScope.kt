/*
 * Dagger scope: within one component, bindings marked with it are created once.
 */
package br.com.quarenex.journey_data.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class JourneyScope
