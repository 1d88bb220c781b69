/*
 * Runtime-retained qualifier carried by provideApplicationContext and by RecipeRepository's
 * Context parameter.
 */
package br.com.valsatro.app.mvp.di.qualifier

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationContext
