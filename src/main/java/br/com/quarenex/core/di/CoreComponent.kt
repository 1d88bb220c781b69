package br.com.quarenex.core.di

import android.app.Application
import android.content.Context
import dagger.BindsInstance
import dagger.Component

/**
 * The application-wide provisions every quarenex module component depends on.
 */
@Component
interface CoreComponent {
    val context: Context
    val application: Application

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application, @BindsInstance context: Context): CoreComponent
    }
}
