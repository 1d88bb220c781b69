/*
 * Dagger component for the setting feature. It takes bindings from CoreComponent and
 * SettingDataModule under SettingScope and injects them into SettingFragment.
 */
package br.com.quarenex.setting.di

import br.com.quarenex.core.di.CoreComponent
import br.com.quarenex.setting.ui.SettingFragment
import br.com.quarenex.setting_data.di.SettingDataModule
import br.com.quarenex.setting_data.di.SettingScope
import dagger.Component

@SettingScope
@Component(dependencies = [
    CoreComponent::class
], modules = [
    SettingDataModule::class
])
interface SettingComponent {
    fun inject(settingFragment: SettingFragment)
}
