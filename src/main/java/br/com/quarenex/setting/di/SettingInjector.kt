/*
 * Holds the SettingComponent built from the core component. initialise must run before component
 * is read, or the lateinit property throws, and each call replaces it.
 */
package br.com.quarenex.setting.di

import br.com.quarenex.core.di.CoreInjector
import br.com.quarenex.setting_data.di.SettingDataModule

object SettingInjector {
    lateinit var component: SettingComponent

    fun initialise() {
        component = DaggerSettingComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .settingDataModule(SettingDataModule())
            .build()
    }

}
