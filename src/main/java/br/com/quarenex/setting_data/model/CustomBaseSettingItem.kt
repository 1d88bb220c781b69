package br.com.quarenex.setting_data.model

/**
 * One row of a settings screen: a link that opens [deepLink], or, without one, a switch that is
 * [enable]d; [inProgress] while its new value is being sent.
 */
class CustomBaseSettingItem(
    val key: String,
    val title: String?,
    val deepLink: String?,
    var enable: Boolean,
    var inProgress: Boolean = false
)
