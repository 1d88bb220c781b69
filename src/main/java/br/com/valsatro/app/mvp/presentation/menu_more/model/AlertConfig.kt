package br.com.valsatro.app.mvp.presentation.menu_more.model

import br.com.valsatro.app.activity.menu.AlarmsSettingsActivity

/**
 * The "more" menu's alerts (route "alerts"): the reminder settings.
 */
class AlertConfig : AlarmsSettingsActivity()
