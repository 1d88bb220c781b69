package br.com.quarenex.setting_data.di

import javax.inject.Scope

/**
 * Bindings with this scope get one instance per SettingComponent.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class SettingScope
