/*
 * Holds the single CoreComponent. initialise must run before either getter, because both throw
 * UninitializedPropertyAccessException until then.
 */
package br.com.quarenex.core.di

import android.app.Application

object CoreInjector {
    private lateinit var component: CoreComponent

    // Kotlin callers read both coreComponent and getCoreComponent().
    val coreComponent: CoreComponent
        @JvmName("coreComponent") get() = component

    fun getCoreComponent(): CoreComponent = component

    fun initialise(application: Application) {
        // Passes the application twice, once as the Application and once as its application
        // context.
        component = DaggerCoreComponent.factory().create(application, application.applicationContext)
    }
}
