/*
 * Shows the settings screen and picks the toolbar title from the setting, editProfile or
 * notifications query key, checked in that order.
 */
package br.com.quarenex.setting.ui

import android.os.Bundle
import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.setting.R

class SettingActivity : BaseCdiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(br.com.quarenex.setting.R.layout.activity_setting)

        val titleString = when {
            queryParameters.containsKey("setting") -> br.com.quarenex.setting.R.string.title_setting
            queryParameters.containsKey("editProfile") -> br.com.quarenex.setting.R.string.title_edit_profile
            queryParameters.containsKey("notifications") -> br.com.quarenex.setting.R.string.title_notification
            else -> {
                finish()
                br.com.quarenex.setting.R.string.title_setting
            }
        }

        // The toolbar's navigation click calls onBackPressed, so it behaves like the system back
        // button.
        setupDefaultToolbar(
            titleString,
            onNavigationClick = { onBackPressed() },
            toolbarColor = R.color.defaultToolbarColor,
            titleColor = R.color.defaultToolbarTitleColor
        )

    }

}
