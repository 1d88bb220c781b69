package br.com.quarenex.setting_data.model

/**
 * The screen that the settings list shows; its items change in place as switches are sent.
 */
class CustomSettingResult(setting: SettingResult) {
    val categories = setting.categories
}
