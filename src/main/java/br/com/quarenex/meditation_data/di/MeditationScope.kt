/*
 * Declares a javax.inject scope annotation, retained at runtime.
 */
package br.com.quarenex.meditation_data.di

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention

@Scope
@Retention(value = AnnotationRetention.RUNTIME)
annotation class MeditationScope
