package br.com.quarenex.setting_data.model

/**
 * A settings screen as the server sends it: its categories, each a title over its items.
 */
class SettingResult(val categories: List<SettingCategory>?)

class SettingCategory(val title: String?, val items: List<CustomBaseSettingItem>?)
