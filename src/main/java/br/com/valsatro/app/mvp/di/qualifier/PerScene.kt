package br.com.valsatro.app.mvp.di.qualifier

import javax.inject.Scope

/**
 * One instance per screen component.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerScene
